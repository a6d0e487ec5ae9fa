/*
 * Draws a horizontal row of filter chips inside one lazy list item, where tapping a chip writes
 * its key into the caller's selectedFilter state. invoke lays out the row and passes its
 * LazyListScope to buildFilterItems, which builds an ordered key/label list from the book info and
 * pinned chapter, then emits one chip per entry. Because the selection lives in shared
 * MutableState, a change recomposes the chips here and is visible to the caller.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

internal class ChapterFilterRowContent(
    private val bookInfo: BookInfo?,
    private val bookmarkedChapter: Int?,
    private val selectedFilter: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LazyRow(
            modifier = Modifier.padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            buildFilterItems(bookInfo, bookmarkedChapter, selectedFilter, this)
        }
    }

    private fun buildFilterItems(
        info: BookInfo?,
        bookmarkedChapter: Int?,
        selectedFilter: MutableState<String>,
        lazyRow: LazyListScope
    ) {
        // Each pair is the key stored in selectedFilter and the chip's label; "ALL" is always
        // first.
        val filterOptions: MutableList<Pair<String, String>> = mutableListOf("ALL" to "All")
        // One book id gets three fixed part filters, any other non-null book gets one per entry in
        // its parts list, and a null book gets none.
        if (info?.bookId == "stoic-handbook") {
            filterOptions.add("PART_1" to "\uD83C\uDF31 Desire (1–17)")
            filterOptions.add("PART_2" to "\uD83E\uDD1D Action (18–35)")
            filterOptions.add("PART_3" to "\uD83E\uDDE0 Assent (36–52)")
        } else if (info != null) {
            val parts = info.parts
            if (parts != null && parts.isNotEmpty()) {
                for (part in parts) {
                    // For example, part 2 titled "Action" gives key "PART_2" and label "Part 2:
                    // Action".
                    filterOptions.add("PART_" + part.part to "Part " + part.part + ": " + part.title)
                }
            }
        }
        // These five type filters come after the part filters for every book, even when info is
        // null.
        filterOptions.addAll(
            listOf(
                "MEDITATION" to "\uD83E\uDDD8 Meditations",
                "DEBATE" to "\uD83C\uDF99\uFE0F Debates",
                "DEEP_DIVE" to "\uD83E\uDDE0 Deep Dives",
                "VIDEO" to "\uD83C\uDFAC Videos",
                "SLIDES" to "\uD83D\uDCCA Slides"
            )
        )
        // The pinned chapter filter sits right after "All".
        if (bookmarkedChapter != null) {
            // With bookmarkedChapter 7, the list begins All, Pinned (#7), and every later entry
            // shifts one place right.
            filterOptions.add(
                1,
                "BOOKMARKED" to "\uD83D\uDD16 Pinned (#" + bookmarkedChapter + ")"
            )
        }
        // No key is given, so chips are identified by their position in filterOptions.
        lazyRow.items(
            filterOptions.size,
            null,
            { null }
        ) { index ->
            val (key, label) = filterOptions[index]
            // If the state holds a value that matches no key, no chip is shown as selected.
            val isActive = selectedFilter.value == key
            FilterChip(
                selected = isActive,
                onClick = { selectedFilter.value = key },
                label = { Text(label, fontSize = 13.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Slate800,
                    labelColor = Slate400,
                    selectedContainerColor = if (key == "BOOKMARKED") AmberWarning else EmeraldPrimary,
                    selectedLabelColor = Slate900
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = isActive,
                    borderColor = Slate700,
                    selectedBorderColor = if (key == "BOOKMARKED") AmberWarning else EmeraldPrimary
                )
            )
        }
    }
}
