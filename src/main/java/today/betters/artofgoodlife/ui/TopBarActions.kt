/*
 * Supplies the trailing actions of a row: a landscape toggle and a tonal copy-slide button. Both
 * act on state owned by the caller, the nullable Activity for orientation and the current bitmap
 * and page index for copying, so each tap uses whatever page is shown at that moment.
 */
package today.betters.artofgoodlife.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary

private class TopBarActions(
    private val activity: Activity?,
    private val context: Context,
    private val chapter: Chapter,
    private val currentBitmap: MutableState<Bitmap?>,
    private val currentPageIndex: MutableIntState
) {
    /**
     * Declared as an extension on RowScope, so it can only be invoked from inside a Row-like
     * scope.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Switches the screen to landscape for viewing slides
        IconButton(
            onClick = {
                activity?.let {
                    // When activity is null, the tap does nothing.
                    it.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
                }
            },
            content = PdfViewerScreenContent.landscapeIcon
        )
        // Passes a one-based page number, so index 2 sends 3; the bitmap value is passed as it is,
        // including null.
        FilledTonalButton(
            onClick = { copySlideToClipboard(context, currentBitmap.value, chapter.chapterNumber, currentPageIndex.intValue + 1) },
            modifier = Modifier.padding(end = 8.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = EmeraldPrimary.copy(alpha = 0.2f),
                contentColor = EmeraldPrimary
            ),
            content = PdfViewerScreenContent.copySlideButtonContent
        )
    }
}
