/*
 * Wraps an animated scroll back to the first list item in a suspend function that can be launched
 * from a coroutine.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTopEffect(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(index = 0)
    }
}
