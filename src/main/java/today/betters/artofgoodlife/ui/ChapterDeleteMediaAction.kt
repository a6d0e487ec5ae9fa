/*
 * Turns the delete-media callback into a no-argument action that always passes the chapter it was
 * built with.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ChapterDeleteMediaAction(
    private val onDeleteChapterMedia: (Chapter) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onDeleteChapterMedia(chapter)
    }
}
