/*
 * Renders one chapter row of a lazy list. The composable invoke looks up the chapter at the given
 * index and derives its completed, bookmarked, meditation, downloaded and sync state from
 * constructor collections keyed by chapterNumber. It passes that state to ChapterCard together
 * with action objects that pair each callback with this chapter. The constructor collections are
 * only read here, never changed.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress

/**
 * `itemContent` for the chapter `LazyColumn`: renders one [ChapterCard] per
 * chapter, binding each callback to that chapter.
 */
class ChapterListItemContent(
    private val items: List<Chapter>,
    private val completedChapters: Set<Int>,
    private val bookmarkedChapter: Int?,
    private val completedMeditations: Set<Int>,
    private val downloadedChapters: Set<Int>,
    private val chapterSyncStates: Map<Int, ChapterSyncProgress>,
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
    private val onPlayVideo: (Chapter, Artifact) -> Unit,
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val onToggleCompleted: (Int) -> Unit,
    private val onToggleMeditationCompleted: (Int) -> Unit,
    private val onToggleBookmarked: (Int) -> Unit,
    private val onSyncChapter: (Chapter) -> Unit,
    private val onCancelChapterSync: (Int) -> Unit,
    private val onDeleteChapterMedia: (Chapter) -> Unit,
) {
    /**
     * Has the itemContent shape that a LazyColumn items call expects: an item scope plus a row
     * index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, or the lookup throws, so items must match the count the
        // list was given.
        val chapter = items[index]
        // Flags are looked up by chapterNumber, not by index: with completedChapters = {1, 3} and
        // chapter 3 at index 0, isCompleted is true. A null bookmarkedChapter marks no chapter as
        // bookmarked. A chapter missing from chapterSyncStates gets a null syncProgress. The nine
        // action objects are built again each time this item composes.
        ChapterCard(
            chapter = chapter,
            isCompleted = chapter.chapterNumber in completedChapters,
            isBookmarked = bookmarkedChapter != null && chapter.chapterNumber == bookmarkedChapter,
            isMeditationDone = chapter.chapterNumber in completedMeditations,
            isDownloaded = chapter.chapterNumber in downloadedChapters,
            syncProgress = chapterSyncStates[chapter.chapterNumber],
            onPlayAudio = ChapterArtifactAudioAction(onPlayAudio, chapter),
            onPlayVideo = ChapterArtifactVideoAction(onPlayVideo, chapter),
            onOpenSlides = ChapterArtifactSlidesAction(onOpenSlides, chapter),
            onToggleCompleted = ChapterToggleCompletedAction(onToggleCompleted, chapter),
            onToggleMeditation = ChapterToggleMeditationAction(onToggleMeditationCompleted, chapter),
            onToggleBookmarked = ChapterToggleBookmarkAction(onToggleBookmarked, chapter),
            onSyncChapter = ChapterSyncAction(onSyncChapter, chapter),
            onCancelSync = ChapterCancelSyncAction(onCancelChapterSync, chapter),
            onDeleteMedia = ChapterDeleteMediaAction(onDeleteChapterMedia, chapter),
        )
    }
}
