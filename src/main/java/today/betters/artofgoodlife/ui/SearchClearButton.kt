/*
 * Shows a close icon that empties the shared search query, for use as a text field's trailing
 * slot.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchClearButton(
    private val searchQuery: MutableState<String>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Because the state is read here, the button appears once the query has text and
        // disappears after the click writes an empty string.
        if (searchQuery.value.length > 0) {
            IconButton(
                onClick = {
                    searchQuery.value = ""
                },
                content = { Icon(Icons.Default.Close, contentDescription = null) },
            )
        }
    }
}
