package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

/**
 * Turns the sync callback into a no-argument action that always passes the bound chapter.
 */
internal class ChapterSyncAction(
    private val onSyncChapter: (Chapter) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onSyncChapter(chapter)
    }
}
