/*
 * Renders a full-width bar with previous and next buttons around a page counter. Both buttons pass
 * goToPage the same repository, artifact, chapter and shared state holders, and differ only in the
 * target index, which is the current index minus or plus one. The enabled flags keep that target
 * within 0 to totalPages - 1. Because the counter reads the shared index, it updates whenever that
 * state changes.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import android.graphics.Bitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.graphics.pdf.PdfRenderer
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary

private class PageNavigation(
    private val currentPageIndex: MutableIntState,
    private val playbackRepo: PlaybackRepository,
    private val artifact: Artifact,
    private val chapter: Chapter,
    private val totalPages: MutableIntState,
    private val currentBitmap: MutableState<Bitmap?>,
    private val renderer: MutableState<PdfRenderer?>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lambda reads the index when tapped, not when composed, so it steps from the page
            // that is current at click time; the button is disabled on the first page, index 0.
            Button(
                onClick = {
                    goToPage(
                        playbackRepo, artifact, chapter, totalPages, currentPageIndex, currentBitmap, renderer,
                        currentPageIndex.intValue - 1
                    )
                },
                enabled = currentPageIndex.intValue > 0,
                colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary),
                content = PdfViewerScreenContent.previousSlideIcon
            )
            // Shows a one-based page number; index 3 of 10 pages reads "Page 4 of 10".
            Text(
                text = "Page ${currentPageIndex.intValue + 1} of ${totalPages.intValue}",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // Disabled on the last page: with 10 pages, index 9 fails the check 9 < 9, so the next
            // target never reaches 10.
            Button(
                onClick = {
                    goToPage(
                        playbackRepo, artifact, chapter, totalPages, currentPageIndex, currentBitmap, renderer,
                        currentPageIndex.intValue + 1
                    )
                },
                enabled = currentPageIndex.intValue < totalPages.intValue - 1,
                colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary),
                content = PdfViewerScreenContent.nextSlideIcon
            )
        }
    }
}
