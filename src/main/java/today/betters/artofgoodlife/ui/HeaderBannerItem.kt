/*
 * Turns the chapter list, progress sets and sync state into the arguments HeaderBanner takes, so
 * the banner can be used as a lazy list item.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Chapter

internal class HeaderBannerItem(
    private val bookInfo: BookInfo?,
    private val chapters: List<Chapter>,
    private val completedChapters: Set<Int>,
    private val totalMeditations: Int,
    private val meditatedCount: Int,
    private val downloadedChapters: Set<Int>,
    private val hideCompleted: Boolean,
    private val onToggleHideCompleted: () -> Unit,
    private val isProgressSyncing: Boolean,
    private val lastProgressSyncTime: Long?,
    private val onSyncProgressNow: () -> Unit,
    private val isSyncSheetVisible: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        HeaderBanner(
            subtitle = bookInfo?.subtitle ?: "${chapters.size} Chapters & Exercises",
            totalChapters = chapters.size,
            completedChapters = completedChapters.size,
            totalMeditations = totalMeditations,
            completedMeditations = meditatedCount,
            downloadedChapters = downloadedChapters.size,
            hideCompleted = hideCompleted,
            onToggleHideCompleted = onToggleHideCompleted,
            onSyncButtonClick = { isSyncSheetVisible.value = true },
            isProgressSyncing = isProgressSyncing,
            lastProgressSyncTime = lastProgressSyncTime,
            onSyncProgressNow = onSyncProgressNow,
        )
    }
}
