/*
 * Checks that progress goes both ways between the app and the sync server. The seed rule runs
 * between HostRule (order 0) and the activity rule (order 2). It posts another device's state with
 * timestamp 1000 and pins chapter 2 locally before the app starts. The tests then wait for the
 * pull to show the server's progress, for local changes to be pushed, and for a failure when the
 * server is stopped.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.stubs.StandInServer

@RunWith(AndroidJUnit4::class)
class ProgressSyncTest {
    @get:Rule(order = 0)
    val host = HostRule()

    /** Before the app starts: another device's progress on the server, and a local pin of chapter 2. */
    @get:Rule(order = 1)
    val seed = object : ExternalResource() {
        override fun before() {
            // The server state is posted with "replace": true and timestamp 1000. It marks chapter
            // 3 and meditation 1 done and focuses chapter 4.
            postSyncState(
                host.syncCode,
                """{"book_id":"art-of-good-life","completed_chapters":{"3":true},"completed_meditations":{"1":true},
                   "focus_chapter":"4","hide_completed":false,"replace":true,"timestamp":1000}"""
            )
            // The pin is set without a timestamp, so it is expected to carry a newer one than the
            // server's 1000.
            app.playbackRepository.setBookmarkedChapter(2)
        }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    private val progressSync get() = app.progressSyncManager

    @Test
    fun theServersProgressShowsAfterStartAndANewerLocalPinIsPushedBack() {
        // This waits for the start-up pull to apply: completed chapters become exactly {3}.
        rule.waitFor { app.playbackRepository.getCompletedChapters() == setOf(3) }
        rule.onNodeWithText("1 / 4 chapters completed").assertExists()
        rule.onNodeWithText("🧘 1 / 3 meditations · 📥 0 offline").assertExists()
        // the local pin is newer than the server's (timestamp 1000), so it stays and goes back up
        rule.onNodeWithText("Pinned #2", useUnmergedTree = true).assertExists()
        // The server's focus_chapter moves from "4" to the local "2".
        rule.waitFor { syncServerState(host.syncCode)?.get("focus_chapter")?.asString == "2" }
    }

    @Test
    fun aToggleReachesTheServerAfterThePushDelay() {
        // The toggle is made only after the first sync, so it is pushed as a change of its own.
        rule.waitFor { progressSync.lastSyncedAt.value != null }
        rule.nth("Mark completed").performClick()
        rule.waitFor {
            // The push keeps the server's chapter 3 and adds chapter 1. The 15 s wait covers the
            // push delay.
            syncServerState(host.syncCode)?.getAsJsonObject("completed_chapters")?.keySet() == setOf("1", "3")
        }
    }

    @Test
    fun aServerThatDoesNotAnswerFailsTheSyncWithItsToast() {
        // Waits until no sync is running, so the click starts a new one.
        rule.waitFor { progressSync.lastSyncedAt.value != null && !progressSync.isSyncing.value }
        // The server is restarted in finally, so later tests find it running.
        StandInServer.stop()
        try {
            rule.onNodeWithText("Sync now").performClick()
            // The fetch toast shows as soon as the button is clicked, before any answer.
            assertEquals("Fetching latest progress from cloud...", ShadowToast.getTextOfLatestToast())
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Sync failed. Check connection." }
            assertNotNull(progressSync.syncError.value)
        } finally {
            StandInServer.start()
        }
    }
}
