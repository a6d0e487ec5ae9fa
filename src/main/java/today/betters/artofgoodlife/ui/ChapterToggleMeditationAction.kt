package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

/**
 * Turns the meditation-toggle callback into a no-argument action that passes the bound chapter's
 * number to it.
 */
internal class ChapterToggleMeditationAction(
    private val onToggleMeditationCompleted: (Int) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onToggleMeditationCompleted(chapter.chapterNumber)
    }
}
