/*
 * Turns a lazy-list index into the key computed for the chapter at that index.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

class ChapterListItemKey(
    private val key: (Chapter) -> Any,
    private val items: List<Chapter>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
