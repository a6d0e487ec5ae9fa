package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

/**
 * Turns the bookmark-toggle callback into a no-argument action that passes the bound chapter's
 * number.
 */
internal class ChapterToggleBookmarkAction(
    private val onToggleBookmarked: (Int) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override fun invoke() {
        onToggleBookmarked(chapter.chapterNumber)
    }
}
