/*
 * Shows the search hint with the chapter count taken from the list size, so 40 chapters reads
 * "Search 40 chapters or mental models...".
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.Slate400

internal class SearchPlaceholder(
    private val chapters: List<Chapter>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Text(
            text = "Search ${chapters.size} chapters or mental models...",
            color = Slate400,
        )
    }
}
