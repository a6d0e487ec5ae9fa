/*
 * Turns a lazy-list index into the content type of the chapter at that index.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

class ChapterListItemContentType(
    private val contentType: (Chapter) -> Any?,
    private val items: List<Chapter>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
