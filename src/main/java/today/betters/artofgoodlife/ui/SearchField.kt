/*
 * Builds the full-width, single-line search box for the chapter list. The typed text lives in the
 * caller's MutableState, which this field both reads and writes. The same state is passed to
 * SearchClearButton, so clearing it there also empties the field. The placeholder and the trailing
 * icon are created as new wrapper objects on each composition and invoked immediately.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800

internal class SearchField(
    private val searchQuery: MutableState<String>,
    private val chapters: List<Chapter>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            placeholder = { SearchPlaceholder(chapters)() },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = { SearchClearButton(searchQuery)() },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Slate100,
                unfocusedTextColor = Slate100,
                focusedContainerColor = Slate800,
                unfocusedContainerColor = Slate800,
                focusedBorderColor = EmeraldPrimary,
                unfocusedBorderColor = Slate700,
            ),
        )
    }
}
