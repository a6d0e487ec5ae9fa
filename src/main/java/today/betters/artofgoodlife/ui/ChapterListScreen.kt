/*
 * Builds the main chapter list and two top-bar icon helpers. ChapterListScreen receives all book,
 * progress and download state from its caller and keeps only its own UI state: the search text,
 * the selected filter chip and whether the media sync sheet is open. These feed a remembered
 * filtering step over the chapters. Its result becomes keyed items in one LazyColumn, which also
 * holds the header, the last played item, the search field, the filter chips and the footer. Taps
 * go up through the callbacks, and the sync sheet is drawn outside the Scaffold when its flag is
 * set.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Changelog
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.data.PartSyncProgress
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * The main screen: the book's progress banner, the last played item, the search field, the
 * filter chips and one card per chapter that passes the search, the chip and "hide completed".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChapterListScreen(
    bookMetadata: BookInfo,
    chapters: List<Chapter>,
    completedChapters: Set<Int>,
    completedMeditations: Set<Int>,
    bookmarkedChapterNumber: Int?,
    hideCompleted: Boolean,
    lastPlayback: PlaybackRecord?,
    downloadedChapters: Set<Int>,
    chapterProgress: Map<Int, ChapterSyncProgress>,
    partProgress: Map<Int, PartSyncProgress>,
    totalStorageBytes: Long,
    onPlayAudio: (Chapter, Artifact) -> Unit,
    onOpenVideo: (Chapter, Artifact) -> Unit,
    onOpenPdf: (Chapter, Artifact) -> Unit,
    onToggleChapter: (Int) -> Unit,
    onToggleMeditation: (Int) -> Unit,
    onToggleBookmark: (Int) -> Unit,
    onToggleHide: () -> Unit,
    onSyncChapter: (Chapter) -> Unit,
    onCancelChapterSync: (Int) -> Unit,
    onDeleteChapterMedia: (Chapter) -> Unit,
    onSyncPart: (Int) -> Unit,
    onCancelPartSync: (Int) -> Unit,
    onDeletePartMedia: (Int) -> Unit,
    onSyncAllParts: () -> Unit,
    onCancelAll: () -> Unit,
    isSyncing: Boolean,
    lastSyncedAtTimestamp: Long?,
    onPullAndMerge: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenChangelog: () -> Unit
) {
    // The cast throws ClassCastException unless the Application class is GoodLifeApp; the
    // repository is only read here, for search and part lookups.
    val bookRepository = (LocalContext.current.applicationContext as GoodLifeApp).bookRepository
    // These states survive recomposition but not a configuration change, because remember is used
    // rather than rememberSaveable; filter values used here include "ALL", "BOOKMARKED",
    // "PART_<n>" and the type chip names.
    val searchQuery = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf("ALL") }
    // This state is shared with the top-bar actions and the header banner; while it is true,
    // MediaSyncSheet is drawn at the end of this function.
    val isSyncSheetVisible = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // A new filter, such as the pinned chapter's, shows its list from the top.
    LaunchedEffect(selectedFilter.value, block = ScrollToTopEffect(listState))

    val query = searchQuery.value
    val filter = selectedFilter.value
    // The list is recomputed only when one of these keys changes; completedMeditations and
    // download state are not keys because they do not decide which chapters pass.
    val filteredChapters = remember(chapters, query, filter, bookmarkedChapterNumber, hideCompleted, completedChapters) {
        // The search and the type chips follow BookRepository.searchChapters, the part chips
        // getChaptersForPart. Pinned without a pinned chapter filters nothing.
        val matches = bookRepository.searchChapters(
            query,
            when (filter) {
                "DEBATE" -> "AUDIO_DEBATE"
                "DEEP_DIVE" -> "AUDIO_DEEP_DIVE"
                "SLIDES" -> "SLIDE_DECK"
                else -> filter
            }
        ).map { it.chapterNumber }.toSet()
        // Part chips carry their number in the filter, e.g. "PART_3" calls getChaptersForPart(3);
        // the suffix must be numeric, because toInt throws otherwise.
        val partChapters = if (filter.startsWith("PART_")) {
            bookRepository.getChaptersForPart(filter.removePrefix("PART_").toInt()).map { it.chapterNumber }.toSet()
        } else null
        // A chapter must pass all four tests, and the result keeps the order of chapters, not the
        // order of the search. E.g. with filter BOOKMARKED, chapter 7 pinned and hideCompleted on,
        // the list is just chapter 7, or it is empty if 7 is completed, which shows the "No
        // chapters match" item.
        chapters.filter { chapter ->
            chapter.chapterNumber in matches &&
                (partChapters == null || chapter.chapterNumber in partChapters) &&
                (filter != "BOOKMARKED" || bookmarkedChapterNumber == null || chapter.chapterNumber == bookmarkedChapterNumber) &&
                !(hideCompleted && chapter.chapterNumber in completedChapters)
        }
    }
    // True while any single chapter download or any part download runs; the value is passed to
    // TopAppBarActions for the top bar.
    val isAnySyncing = chapterProgress.values.any { it.isSyncing } || partProgress.values.any { it.isSyncing }

    // TopAppBarActions and the item builders below return lambdas, which are then called with the
    // current scope as receiver; that is why each call ends in (this).
    Scaffold(
        containerColor = Slate900,
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // fill = false lets the title column shrink to its text, so a short title
                        // keeps the badge right next to it and a long title ellipsizes instead of
                        // pushing the badge out.
                        Column(modifier = Modifier.weight(1f, fill = false)) {
                            Text(
                                text = bookMetadata.title,
                                color = Slate100,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Text(text = bookMetadata.author, color = Slate400, fontSize = 12.sp, maxLines = 1)
                        }
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = EmeraldPrimary.copy(alpha = 0.15f),
                            modifier = Modifier.padding(start = 8.dp),
                            content = ChapterListScreenContent.autoBadge
                        )
                    }
                },
                actions = {
                    TopAppBarActions(
                        isProgressSyncing = isSyncing,
                        onSyncProgressNow = onPullAndMerge,
                        onOpenChangelog = onOpenChangelog,
                        onOpenDiagnostics = onOpenDiagnostics,
                        isSyncSheetVisible = isSyncSheetVisible,
                        isAnySyncing = isAnySyncing,
                        downloadedChapters = downloadedChapters,
                    )(this)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Slate900)
            )
        },
        floatingActionButton = {
            if (bookmarkedChapterNumber != null) {
                // Shown only while a chapter is pinned. A tap selects the BOOKMARKED filter, and
                // the LaunchedEffect keyed on the filter then runs again.
                ExtendedFloatingActionButton(
                    text = { PinnedLabel(bookmarkedChapterNumber)() },
                    icon = ChapterListScreenContent.jumpToPinnedIcon,
                    onClick = { selectedFilter.value = "BOOKMARKED" },
                    containerColor = AmberWarning
                )
            }
        }
    ) { padding ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            // The header counts meditations from the chapters that have a guided meditation and
            // uses the size of completedMeditations as the number done.
            item {
                HeaderBannerItem(
                    bookInfo = bookMetadata,
                    chapters = chapters,
                    completedChapters = completedChapters,
                    totalMeditations = chapters.count { it.guidedMeditation != null },
                    meditatedCount = completedMeditations.size,
                    downloadedChapters = downloadedChapters,
                    hideCompleted = hideCompleted,
                    onToggleHideCompleted = onToggleHide,
                    isProgressSyncing = isSyncing,
                    lastProgressSyncTime = lastSyncedAtTimestamp,
                    onSyncProgressNow = onPullAndMerge,
                    isSyncSheetVisible = isSyncSheetVisible,
                )(this)
            }
            // The continue item exists only once something has been played; it receives all three
            // open callbacks, not only the audio one.
            if (lastPlayback != null) {
                item { ContinueListeningItem(lastPlayback, chapters, onOpenVideo, onOpenPdf, onPlayAudio)(this) }
            }
            // The search field gets the searchQuery state object itself, not its value, and that
            // value is one of the filtering keys above.
            item { SearchField(searchQuery, chapters)(this) }
            // The filter row gets the selectedFilter state and the pinned chapter number; a change
            // to that state restarts the effect keyed on the filter.
            item { ChapterFilterRowContent(bookMetadata, bookmarkedChapterNumber, selectedFilter)(this) }
            if (filteredChapters.isEmpty()) {
                item {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ChapterListScreenContent.searchIcon()
                        Text(text = "No chapters match", color = Slate400, modifier = Modifier.padding(top = 8.dp))
                        // Resets both the search and the filter, so a single tap brings back every
                        // chapter except those hidden as completed.
                        IconButton(
                            onClick = {
                                searchQuery.value = ""
                                selectedFilter.value = "ALL"
                            },
                            content = ChapterListScreenContent.clearIcon
                        )
                    }
                }
            } else {
                // Built once each time the list content runs and then called for each index, so
                // every card shares the same state maps and callbacks.
                val itemContent = ChapterListItemContent(
                    items = filteredChapters,
                    completedChapters = completedChapters,
                    bookmarkedChapter = bookmarkedChapterNumber,
                    completedMeditations = completedMeditations,
                    downloadedChapters = downloadedChapters,
                    chapterSyncStates = chapterProgress,
                    onPlayAudio = onPlayAudio,
                    onPlayVideo = onOpenVideo,
                    onOpenSlides = onOpenPdf,
                    onToggleCompleted = onToggleChapter,
                    onToggleMeditationCompleted = onToggleMeditation,
                    onToggleBookmarked = onToggleBookmark,
                    onSyncChapter = onSyncChapter,
                    onCancelChapterSync = onCancelChapterSync,
                    onDeleteChapterMedia = onDeleteChapterMedia,
                )
                // Keys come from chapter numbers, so a card keeps its identity when filtering
                // moves it; lazy list keys must be unique, so chapter numbers must not repeat in
                // filteredChapters.
                items(
                    count = filteredChapters.size,
                    key = ChapterListItemKey({ it.chapterNumber }, filteredChapters),
                    contentType = ChapterListItemContentType(ChapterListNullContentType, filteredChapters),
                ) { index ->
                    itemContent(this, index)
                }
            }
            // The footer places the current version between the changelog and diagnostics buttons;
            // these call the same callbacks as the top bar.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onOpenChangelog, content = ChapterListScreenContent.changelogIcon)
                    Text(text = Changelog.CURRENT_VERSION_DISPLAY, color = Slate400, fontSize = 12.sp)
                    IconButton(onClick = onOpenDiagnostics, content = ChapterListScreenContent.diagnosticsIcon)
                }
            }
            item(content = ChapterListScreenContent.bottomSpacer)
        }
    }

    // Drawn outside the Scaffold as a modal sheet over the whole screen; its onClose sets the flag
    // back to false.
    if (isSyncSheetVisible.value) {
        MediaSyncSheet(
            parts = bookMetadata.parts,
            partProgress = partProgress,
            totalStorageBytes = totalStorageBytes,
            onSyncPart = onSyncPart,
            onCancelPartSync = onCancelPartSync,
            onDeletePartMedia = onDeletePartMedia,
            onSyncAllParts = onSyncAllParts,
            onCancelAll = onCancelAll,
            onClose = { isSyncSheetVisible.value = false }
        )
    }
}

/**
 * The top bar's progress-sync icon, a spinner while a pull or push runs.
 */
internal fun SyncProgressIcon(isProgressSyncing: Boolean): @Composable () -> Unit = {
    if (isProgressSyncing) {
        // The helper returns a composable lambda, so the flag is fixed when the lambda is made; a
        // new lambda is needed when syncing starts or stops.
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = EmeraldPrimary, strokeWidth = 2.dp)
    } else {
        Icon(Icons.Default.CloudSync, contentDescription = "Sync progress", tint = EmeraldPrimary)
    }
}

/**
 * The top bar's offline-media icon: a spinner while downloads run, filled once chapters are kept
 * offline.
 */
internal fun SyncStatusIcon(isAnySyncing: Boolean, downloadedChapters: Set<Int>): @Composable () -> Unit = {
    when {
        // Priority decides the icon: any running download shows an amber spinner; otherwise a
        // single downloaded chapter is enough for the filled icon. E.g. no downloads running and
        // chapter 4 downloaded gives CloudDone.
        isAnySyncing -> CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AmberWarning, strokeWidth = 2.dp)
        downloadedChapters.isNotEmpty() -> Icon(Icons.Default.CloudDone, contentDescription = "Offline media", tint = EmeraldPrimary)
        else -> Icon(Icons.Default.CloudDownload, contentDescription = "Offline media", tint = Slate400)
    }
}

