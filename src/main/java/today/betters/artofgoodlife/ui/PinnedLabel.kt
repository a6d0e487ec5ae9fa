/*
 * Draws a small bold label naming the pinned chapter number, for use in a composable slot.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.ui.theme.Slate900

internal class PinnedLabel(
    private val bookmarkedChapter: Int?,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Text(
            text = "Pinned #$bookmarkedChapter",
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp,
            color = Slate900,
        )
    }
}
