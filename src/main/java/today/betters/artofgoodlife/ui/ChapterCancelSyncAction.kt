/*
 * Turns the cancel-sync callback into a no-argument action that passes the bound chapter's number,
 * not the chapter.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ChapterCancelSyncAction(
    private val onCancelChapterSync: (Int) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onCancelChapterSync(chapter.chapterNumber)
    }
}
