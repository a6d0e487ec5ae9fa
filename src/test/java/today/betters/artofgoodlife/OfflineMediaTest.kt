/*
 * Drives offline media through the UI and through MediaSyncManager against files served by
 * StandInServer. A chapter can be downloaded, counted, deleted or failed, and whole parts can be
 * synced or cancelled. HostRule has order 0, so it wraps the activity rule and its setup runs
 * before MainActivity launches. Most checks wait on the state flows downloadedChapters,
 * chapterProgress, partProgress and totalStorageBytes, because downloads end asynchronously.
 * Temporary server settings are undone in finally blocks, so a failed wait does not leak them into
 * later tests.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.stubs.StandInServer

@RunWith(AndroidJUnit4::class)
class OfflineMediaTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use reads the manager of the current test's application.
     */
    private val sync get() = app.mediaSyncManager

    /**
     * This is where the app is expected to store a chapter's files: under the external files dir
     * "media", then book id, then chapter folder.
     */
    private fun chapterDir(chapter: Int) = File(app.getExternalFilesDir("media"), "art-of-good-life/chapter_$chapter")

    /**
     * This is the file tree the server serves by default, relative to the working directory. Its
     * sizes are what the stored copies must match.
     */
    private fun cdnFile(chapter: Int, name: String) = File("stubs/cdn/media/art-of-good-life/chapter_$chapter/$name")

    private fun downloadChapterOne() {
        // Cards repeat their labels, and chapter 1's card comes first, so index 0 is its Download
        // button.
        rule.nth("Download").performClick()
        rule.waitFor { 1 in sync.downloadedChapters.value }
    }

    @Test
    fun downloadingAChapterStoresItsFilesAndCountsIt() {
        downloadChapterOne()
        val files = chapterDir(1).listFiles()!!.sortedBy { it.name }
        // Chapter 1 has exactly these five artifacts, listed in name order.
        assertEquals(listOf("ch1_debate.wav", "ch1_deep_dive.wav", "ch1_meditation.wav", "ch1_slides.pdf", "ch1_video.wav"), files.map { it.name })
        files.forEach { assertEquals(cdnFile(1, it.name).length(), it.length()) }
        // The storage total may be updated after the chapter is marked downloaded, so it is
        // awaited rather than read once.
        rule.waitFor { sync.totalStorageBytes.value == files.sumOf { it.length() } }
        rule.onNodeWithText("✓ Offline ready").assertExists()
        // After one chapter the header's offline count reads 1, while the meditation count is
        // unchanged at 0.
        rule.onNodeWithText("🧘 0 / 3 meditations · 📥 1 offline").assertExists()
    }

    @Test
    fun aFileMissingFromTheCdnFailsTheChapter() {
        // The test serves a copy of the CDN tree with ch1_video.wav removed. MEDIA_ROOT_PROPERTY
        // points the server at that copy, so one of the five downloads fails.
        val root = Files.createTempDirectory("cdn").toFile()
        File("stubs/cdn").copyRecursively(root)
        File(root, "media/art-of-good-life/chapter_1/ch1_video.wav").delete()
        System.setProperty(StandInServer.MEDIA_ROOT_PROPERTY, root.path)
        try {
            rule.nth("Download").performClick()
            rule.waitFor { sync.chapterProgress.value[1]?.error != null }
        } finally {
            // The property is cleared and the copy deleted even if the wait times out.
            System.clearProperty(StandInServer.MEDIA_ROOT_PROPERTY)
            root.deleteRecursively()
        }
        // The error stays in the UI after the server is back to normal. The chapter is not counted
        // as downloaded.
        rule.onNodeWithText("Download incomplete").assertExists()
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Download failed for Ch 1. Check Diagnostics." }
        assertFalse(1 in sync.downloadedChapters.value)
    }

    @Test
    fun deletingRemovesTheFiles() {
        downloadChapterOne()
        // The only Delete on screen at this point is on chapter 1's card.
        rule.onNodeWithText("Delete").performClick()
        rule.waitFor { sync.downloadedChapters.value.isEmpty() && sync.totalStorageBytes.value == 0L }
        assertFalse(chapterDir(1).exists())
        rule.nth("Download").assertExists()
    }

    @Test
    fun aPartSyncDownloadsThePartsChaptersAndItsDeleteRemovesThem() {
        // Opens the offline-media sheet, which shows usage as megabytes with one decimal.
        rule.onNodeWithText("Offline media").performClick()
        rule.onNodeWithText("Storage used: 0.0 MB").assertExists()
        rule.nth("Sync").performClick()
        // Part 1 holds chapters 1 and 2. The part counts as done once it has stopped syncing with
        // both chapters completed.
        rule.waitFor { sync.partProgress.value[1]?.let { !it.isSyncing && it.completedChapters == 2 } == true }
        rule.waitFor { sync.downloadedChapters.value == setOf(1, 2) }
        rule.onNodeWithText("2 / 2 chapters").assertExists()
        // the cards of chapters 1 and 2 show a Delete too; the sheet's is in its dialog
        rule.onAllNodes(hasText("Delete") and hasAnyAncestor(isDialog()))[0].performClick()
        rule.waitFor { sync.downloadedChapters.value.isEmpty() }
    }

    @Test
    fun aChapterWithoutArtifactsFinishesAndSyncsAgain() {
        // Chapter 9 has no artifacts. Its sync reports true, and afterwards no sync is left
        // running, so a second call is not blocked.
        val empty = Chapter(9, "No media")
        // The list is thread-safe because the callback may add to it away from the test thread.
        val results = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        sync.syncChapter(empty) { results.add(it) }
        // The second call is made only after isSyncingAny is false, so it starts a fresh sync
        // rather than joining the first.
        rule.waitFor { results.size == 1 && !sync.isSyncingAny() }
        sync.syncChapter(empty) { results.add(it) }
        rule.waitFor { results.size == 2 }
        assertEquals(listOf(true, true), results)
    }

    @Test
    fun cancellingAChapterOfAPartSyncLetsThePartGoOn() {
        // the user cancels chapter 1 once its first bytes arrive, while the part waits on it
        CoroutineScope(Dispatchers.Unconfined).launch {
            // Dispatchers.Unconfined runs this until first suspends, so the collector is in place
            // before syncPart starts. It resumes on whichever thread emits the first chapter 1
            // bytes.
            sync.chapterProgress.first { (it[1]?.bytesDownloaded ?: 0) > 0 }
            sync.cancelChapterSync(1)
        }
        sync.syncPart(1)
        // The part still ends after the cancel. It has two chapters in total but completes only
        // one, and only chapter 2 ends up downloaded.
        rule.waitFor { sync.partProgress.value[1]?.let { !it.isSyncing && it.totalChapters == 2 } == true }
        assertEquals(1, sync.partProgress.value[1]!!.completedChapters)
        rule.waitFor { sync.downloadedChapters.value == setOf(2) && !sync.isSyncingAny() }
    }

    @Test
    fun syncAllThenCancelAllClearsTheProgress() {
        // Here the sheet is opened through the icon's content description, not a text label.
        rule.onNodeWithContentDescription("Offline media").performClick()
        rule.onNodeWithText("Sync All Parts").performClick()
        // Cancel All is pressed only after part progress appears, so it hits syncs that are in
        // flight.
        rule.waitFor { sync.partProgress.value.isNotEmpty() }
        rule.onNodeWithText("Cancel All").performClick()
        rule.waitForIdle()
        // After cancelling, both progress maps are emptied, not merely marked as stopped.
        assertTrue(sync.chapterProgress.value.isEmpty() && sync.partProgress.value.isEmpty())
        assertFalse(sync.isSyncingAny())
    }

    @Test
    fun completingADownloadedChapterRemovesItsMediaWithAToast() {
        downloadChapterOne()
        // Completing a chapter that has offline media deletes that media and names the deletion in
        // a toast.
        rule.nth("Mark completed").performClick()
        rule.waitFor { sync.downloadedChapters.value.isEmpty() }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Chapter 1 Done • Offline media removed" }
        assertFalse(chapterDir(1).exists())
    }
}
