/*
 * Hosts the app's Compose screen and wires a chapter list, a full-screen PDF viewer, an audio
 * player sheet and diagnostics and changelog sheets to the repositories and sync managers held by
 * GoodLifeApp. A Media3 MediaController is built asynchronously against GoodLifeMediaService and
 * published through mediaControllerState, so audio playback starts only once that future has
 * delivered a controller. Repository and sync-manager flows are collected as Compose state, so
 * each change recomposes the list. Handler lambdas write progress to playbackRepository and then
 * call schedulePush, while download and delete requests go to mediaSyncManager. Key events go
 * first to a registered PDF handler, and cloud progress is pulled on first composition and on each
 * resume more than five seconds after the last one.
 */
package today.betters.artofgoodlife

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.ui.AudioPlayerSheet
import today.betters.artofgoodlife.ui.ChangelogSheet
import today.betters.artofgoodlife.ui.ChapterListScreen
import today.betters.artofgoodlife.ui.DiagnosticLogsSheet
import today.betters.artofgoodlife.ui.PdfViewerScreen
import today.betters.artofgoodlife.ui.VideoPlayerActivity
import today.betters.artofgoodlife.ui.theme.ArtOfGoodLifeTheme

class MainActivity : ComponentActivity() {
    /**
     * Kept so onDestroy can release the controller, or cancel the build if it has not finished.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Null until the controller future succeeds, and it stays null if the build fails. Because it
     * is Compose state, reads inside setContent recompose when the controller arrives.
     */
    val mediaControllerState = mutableStateOf<MediaController?>(null)
    /**
     * At most one handler at a time; a null value means key events go straight to the default
     * dispatch.
     */
    private var pdfKeyHandler: ((KeyEvent) -> Boolean)? = null
    /**
     * Wall-clock milliseconds of the last resume-triggered pull. Starting at 0 makes the first
     * onResume always pull, because currentTime minus 0 is far above 5000.
     */
    private var lastResumeSyncTimestamp: Long = 0L

    /**
     * Replaces any earlier handler rather than chaining them.
     */
    fun registerPdfKeyHandler(handler: (KeyEvent) -> Boolean) {
        pdfKeyHandler = handler
    }

    /**
     * Clears the handler no matter which caller registered it.
     */
    fun unregisterPdfKeyHandler() {
        pdfKeyHandler = null
    }

    /**
     * The event counts as consumed only when the handler returns true. A false result or a missing
     * handler passes it on to the normal activity dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pdfKeyHandler?.invoke(event) == true) return true
        return super.dispatchKeyEvent(event)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the core-splashscreen library requires.
        installSplashScreen()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // The token names this app's own session service component.
        val sessionToken = SessionToken(this, ComponentName(this, GoodLifeMediaService::class.java))
        controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()
        // directExecutor runs the listener on whatever thread completes the future. get() does not
        // block there, because the future is already done. A failed build is only printed, so the
        // state stays null and playback requests do nothing.
        controllerFuture?.addListener({
            try {
                mediaControllerState.value = controllerFuture?.get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, MoreExecutors.directExecutor())

        // Both casts throw if the manifest does not register GoodLifeApp as the Application class.
        val bookRepository = (application as GoodLifeApp).bookRepository
        val playbackRepository = (application as GoodLifeApp).playbackRepository

        setContent {
            ArtOfGoodLifeTheme {
                // remember loads the chapter list once for this composition instead of on every
                // recomposition.
                val chapters = remember { bookRepository.getChapters() }
                val completedChapters by playbackRepository.completedChaptersFlow.collectAsState()
                val completedMeditations by playbackRepository.completedMeditationsFlow.collectAsState()
                val bookmarkedChapter by playbackRepository.bookmarkedChapterFlow.collectAsState()
                val hideCompleted by playbackRepository.hideCompletedFlow.collectAsState()
                val lastPlayback by playbackRepository.lastPlaybackFlow.collectAsState()

                // Sheet visibility is kept apart from the active chapter and artifact, so
                // dismissing the sheet hides it but leaves the last selection in place.
                var activeAudioChapter by remember { mutableStateOf<Chapter?>(null) }
                var activeAudioArtifact by remember { mutableStateOf<Artifact?>(null) }
                var isAudioSheetVisible by remember { mutableStateOf(false) }

                // The PDF viewer shows only when both of these are non-null.
                var activePdfChapter by remember { mutableStateOf<Chapter?>(null) }
                var activePdfArtifact by remember { mutableStateOf<Artifact?>(null) }

                // skipPartiallyExpanded makes the audio sheet open straight to full height.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

                val mediaSyncManager = remember { (application as GoodLifeApp).mediaSyncManager }
                val downloadedChapters by mediaSyncManager.downloadedChapters.collectAsState()
                val chapterProgress by mediaSyncManager.chapterProgress.collectAsState()
                val partProgress by mediaSyncManager.partProgress.collectAsState()
                val totalStorageBytes by mediaSyncManager.totalStorageBytes.collectAsState()

                val progressSyncManager = remember { (application as GoodLifeApp).progressSyncManager }
                val isSyncing by progressSyncManager.isSyncing.collectAsState()
                val lastSyncedAt by progressSyncManager.lastSyncedAt.collectAsState()

                // Runs once, when this content first enters composition. On startup the first
                // onResume also calls pullAndMergeAsync, so two pulls can be in flight together.
                LaunchedEffect(Unit) {
                    progressSyncManager.pullAndMerge()
                }

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    var isDiagnosticsSheetVisible by remember { mutableStateOf(false) }
                    var isChangelogSheetVisible by remember { mutableStateOf(false) }

                    // The PDF viewer takes the place of the chapter list. onClose clears both
                    // values, which brings the list back.
                    if (activePdfChapter != null && activePdfArtifact != null) {
                        PdfViewerScreen(
                            chapter = activePdfChapter!!,
                            artifact = activePdfArtifact!!,
                            onClose = {
                                activePdfChapter = null
                                activePdfArtifact = null
                            }
                        )
                    } else {
                        // This remember sits inside the else branch, so it is forgotten while a
                        // PDF is open and the book data is read again when the list returns.
                        val bookInfo = remember { bookRepository.getBookData().bookInfo }

                    // Shows the sheet even when no controller exists yet. In that case nothing is
                    // loaded or played, and the sheet receives a null controller.
                    val handlePlayAudio = { chapter: Chapter, artifact: Artifact ->
                        activeAudioChapter = chapter
                        activeAudioArtifact = artifact
                        isAudioSheetVisible = true

                        val controller = mediaControllerState.value
                        if (controller != null) {
                            // For example, chapter 3 titled "Rest" with an artifact titled "Audio"
                            // gives "Chapter 3: Rest (Audio)".
                            val metadata = MediaMetadata.Builder()
                                .setTitle("Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})")
                                .setArtist(bookInfo.author)
                                .build()

                            val mediaItemUri = MediaResolver.resolveUri(this@MainActivity, chapter.chapterNumber, artifact, bookInfo.bookId)
                            // The artifact id serves as the media id and is also the key for the
                            // saved position below, so both must stay the same value.
                            val mediaItem = MediaItem.Builder()
                                .setMediaId(artifact.id)
                                .setUri(mediaItemUri)
                                .setMediaMetadata(metadata)
                                .build()

                            // The saved position becomes the start position in milliseconds.
                            // setMediaItem replaces whatever the controller was playing.
                            val startPos = playbackRepository.getPosition(artifact.id)
                            controller.setMediaItem(mediaItem, startPos)
                            // prepare must come before play so the player loads the new item.
                            controller.prepare()
                            controller.play()
                        }
                    }

                    // Video is played by a separate activity, which gets the resolved URI as a
                    // string extra along with the same title format the audio metadata uses.
                    val handleOpenVideo = { chapter: Chapter, artifact: Artifact ->
                        val uri = MediaResolver.resolveUri(this@MainActivity, chapter.chapterNumber, artifact, bookInfo.bookId)
                        val intent = Intent(this@MainActivity, VideoPlayerActivity::class.java).apply {
                            putExtra("artifact_id", artifact.id)
                            putExtra("chapter_number", chapter.chapterNumber)
                            putExtra("title", "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})")
                            putExtra("video_url", uri.toString())
                        }
                        startActivity(intent)
                    }

                    val handleOpenPdf = { chapter: Chapter, artifact: Artifact ->
                        activePdfChapter = chapter
                        activePdfArtifact = artifact
                    }

                    // The completed set is read before the toggle to learn which way it goes. With
                    // {1, 2} completed, toggling 3 means completing, so its media is deleted;
                    // toggling 2 means un-completing, so its media is kept.
                    val handleToggleChapter = { chNum: Int ->
                        // Compute the NEW state (inverse of current) to determine if completing
                        val isBecomingCompleted = !playbackRepository.getCompletedChapters().contains(chNum)
                        playbackRepository.toggleChapterCompleted(chNum)
                        progressSyncManager.schedulePush()

                        // If completing (turning ✅ ON), auto-delete offline media
                        if (isBecomingCompleted) {
                            // Taken from the current composition's snapshot before deletion
                            // starts, so the toast appears only if media existed. Deletion is
                            // requested either way.
                            val wasDownloaded = downloadedChapters.contains(chNum)
                            val chapter = bookRepository.getChapter(chNum)
                            if (chapter != null) {
                                mediaSyncManager.deleteChapterMedia(chapter) {
                                    if (wasDownloaded) {
                                        // runOnUiThread posts the Toast to the main thread when
                                        // the callback runs elsewhere, and runs it at once when
                                        // already on the main thread.
                                        runOnUiThread {
                                            Toast.makeText(
                                                this@MainActivity,
                                                "Chapter $chNum Done • Offline media removed",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // As with the other toggles, the local write comes first and the push is only
                    // scheduled afterwards.
                    val handleToggleMeditation = { chNum: Int ->
                        playbackRepository.toggleMeditationCompleted(chNum)
                        progressSyncManager.schedulePush()
                    }

                    val handleToggleBookmark = { chNum: Int ->
                        playbackRepository.toggleBookmarkedChapter(chNum)
                        progressSyncManager.schedulePush()
                    }

                    // The hide-completed preference is synced like the other progress values.
                    val handleToggleHide = {
                        playbackRepository.toggleHideCompleted()
                        progressSyncManager.schedulePush()
                    }

                    // Only a failure gives feedback. A successful download shows up through the
                    // downloadedChapters flow.
                    val handleSyncChapter = { chapter: Chapter ->
                        mediaSyncManager.syncChapter(chapter) { success ->
                            if (!success) {
                                runOnUiThread {
                                    Toast.makeText(
                                        this@MainActivity,
                                        "Download failed for Ch ${chapter.chapterNumber}. Check Diagnostics.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }

                    val handleCancelChapterSync = { chNum: Int ->
                        mediaSyncManager.cancelChapterSync(chNum)
                    }

                    // No callback here, so a manual delete shows no toast, unlike a delete
                    // triggered by completion.
                    val handleDeleteChapterMedia = { chapter: Chapter ->
                        mediaSyncManager.deleteChapterMedia(chapter)
                    }

                    val handleSyncPart = { partNum: Int ->
                        mediaSyncManager.syncPart(partNum)
                    }

                    val handleCancelPartSync = { partNum: Int ->
                        mediaSyncManager.cancelPartSync(partNum)
                    }

                    val handleDeletePartMedia = { partNum: Int ->
                        mediaSyncManager.deletePartMedia(partNum)
                    }

                    // Requests parts 1, 2 and 3, one after another.
                    val handleSyncAllParts = {
                        mediaSyncManager.syncPart(1)
                        mediaSyncManager.syncPart(2)
                        mediaSyncManager.syncPart(3)
                    }

                    val handleCancelAll = {
                        mediaSyncManager.cancelAll()
                    }

                    // The first toast shows as soon as the request starts. The result toast comes
                    // from the async callback.
                    val handlePullAndMerge = {
                        Toast.makeText(
                            this@MainActivity,
                            "Fetching latest progress from cloud...",
                            Toast.LENGTH_SHORT
                        ).show()

                        progressSyncManager.pullAndMergeAsync { success ->
                            runOnUiThread {
                                // The counts are read from the repository after the merge but are
                                // shown only when success is true.
                                val completedCount = playbackRepository.getCompletedChapters().size
                                val meditationsCount = playbackRepository.getCompletedMeditations().size
                                Toast.makeText(
                                    this@MainActivity,
                                    if (success) "Progress synced! $completedCount lessons & $meditationsCount meditations completed." else "Sync failed. Check connection.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    val handleOpenDiagnostics = {
                        isDiagnosticsSheetVisible = true
                    }

                    val handleOpenChangelog = {
                        isChangelogSheetVisible = true
                    }

                        // Receives every collected state value and every handler. Any change to
                        // those flows recomposes this call.
                        ChapterListScreen(
                            bookMetadata = bookInfo,
                            chapters = chapters,
                            completedChapters = completedChapters,
                            completedMeditations = completedMeditations,
                            bookmarkedChapterNumber = bookmarkedChapter,
                            hideCompleted = hideCompleted,
                            lastPlayback = lastPlayback,
                            downloadedChapters = downloadedChapters,
                            chapterProgress = chapterProgress,
                            partProgress = partProgress,
                            totalStorageBytes = totalStorageBytes,
                            onPlayAudio = handlePlayAudio,
                            onOpenVideo = handleOpenVideo,
                            onOpenPdf = handleOpenPdf,
                            onToggleChapter = handleToggleChapter,
                            onToggleMeditation = handleToggleMeditation,
                            onToggleBookmark = handleToggleBookmark,
                            onToggleHide = handleToggleHide,
                            onSyncChapter = handleSyncChapter,
                            onCancelChapterSync = handleCancelChapterSync,
                            onDeleteChapterMedia = handleDeleteChapterMedia,
                            onSyncPart = handleSyncPart,
                            onCancelPartSync = handleCancelPartSync,
                            onDeletePartMedia = handleDeletePartMedia,
                            onSyncAllParts = handleSyncAllParts,
                            onCancelAll = handleCancelAll,
                            isSyncing = isSyncing,
                            lastSyncedAtTimestamp = lastSyncedAt,
                            onPullAndMerge = handlePullAndMerge,
                            onOpenDiagnostics = handleOpenDiagnostics,
                            onOpenChangelog = handleOpenChangelog
                        )
                    }

                    // Requires the visibility flag and both selections. Closing the sheet only
                    // clears the flag, and nothing here stops playback.
                    if (isAudioSheetVisible && activeAudioChapter != null && activeAudioArtifact != null) {
                        ModalBottomSheet(
                            onDismissRequest = { isAudioSheetVisible = false },
                            sheetState = sheetState
                        ) {
                            // Meditation completion toggled here writes to the repository
                            // directly and schedules a push, as the list's toggle does.
                            // completedMeditations then recomposes the check state.
                            AudioPlayerSheet(
                                controller = mediaControllerState.value,
                                chapter = activeAudioChapter,
                                artifact = activeAudioArtifact,
                                isMeditationCompleted = activeAudioChapter?.let { completedMeditations.contains(it.chapterNumber) } ?: false,
                                onToggleMeditationCompleted = {
                                    activeAudioChapter?.let { ch -> playbackRepository.toggleMeditationCompleted(ch.chapterNumber) }
                                    progressSyncManager.schedulePush()
                                },
                                onClose = { isAudioSheetVisible = false }
                            )
                        }
                    }

                    // The diagnostics sheet can set the changelog flag, so both sheets can be
                    // composed at once.
                    if (isDiagnosticsSheetVisible) {
                        DiagnosticLogsSheet(
                            onClose = { isDiagnosticsSheetVisible = false },
                            onOpenChangelog = {
                                isChangelogSheetVisible = true
                            }
                        )
                    }

                    // Composed after the diagnostics sheet.
                    if (isChangelogSheetVisible) {
                        ChangelogSheet(
                            onClose = { isChangelogSheetVisible = false }
                        )
                    }
                }
            }
        }
    }

    /**
     * Throttles resume pulls. With resumes at 10,000 ms and 13,000 ms, the second is skipped,
     * since 3,000 is not above 5,000, and the timestamp stays at 10,000.
     */
    override fun onResume() {
        super.onResume()
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastResumeSyncTimestamp > 5000L) {
            lastResumeSyncTimestamp = currentTime
            (application as? GoodLifeApp)?.progressSyncManager?.pullAndMergeAsync()
        }
    }

    /**
     * releaseFuture releases the connected controller, or cancels a build that is still pending,
     * before the activity goes away.
     */
    override fun onDestroy() {
        controllerFuture?.let {
            MediaController.releaseFuture(it)
        }
        super.onDestroy()
    }
}
