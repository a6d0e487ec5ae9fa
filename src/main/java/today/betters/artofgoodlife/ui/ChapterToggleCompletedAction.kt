package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

/**
 * Turns the completed-toggle callback into a no-argument action that passes the bound chapter's
 * number.
 */
internal class ChapterToggleCompletedAction(
    private val onToggleCompleted: (Int) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onToggleCompleted(chapter.chapterNumber)
    }
}
