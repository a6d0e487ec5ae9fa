/*
 * Draws a two-line header for the chapter being viewed: a bold single-line title built from the
 * chapter number and title, and a smaller emerald progress line. The page counters are read from
 * shared MutableIntState holders, so the header follows whatever page the caller sets.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100

private class ChapterHeader(
    private val chapter: Chapter,
    private val currentPageIndex: MutableIntState,
    private val totalPages: MutableIntState
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Chapter ${chapter.chapterNumber}: ${chapter.title}",
                color = Slate100,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The stored index is zero-based, so one is added for display; index 0 of 12 pages
            // shows "Slide Deck (1 / 12)".
            Text(
                text = "Slide Deck (${currentPageIndex.intValue + 1} / ${totalPages.intValue})",
                color = EmeraldPrimary,
                fontSize = 12.sp
            )
        }
    }
}
