/*
 * Plays media end to end through MainActivity's media controller against StandInServer. It covers
 * streaming a debate, playing a downloaded file with the server stopped, resuming from the
 * continue card, the sheet's speed and boost, and pushing a completed meditation to the sync
 * server. Rule order matters: HostRule runs first, then seed stores a saved position, then the
 * activity starts and can see it. Each test first waits for the controller to connect.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.stubs.StandInServer

@RunWith(AndroidJUnit4::class)
class ListeningTest {
    @get:Rule(order = 0)
    val host = HostRule()

    /** An earlier session left the deep dive of chapter 2 at 1.5 s. */
    @get:Rule(order = 1)
    val seed = object : ExternalResource() {
        override fun before() {
            app.playbackRepository.savePosition("ch2_deep_dive", 2, "Chapter 2: Sample Chapter Two (Audio Deep Dive)", "AUDIO", 1500, 3000)
        }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * value!! throws until the controller has connected, so every use follows the wait on
     * mediaControllerState.
     */
    private val controller get() = rule.activity.mediaControllerState.value!!

    /**
     * A null URI becomes the text "null", so a missing item shows up in assertion messages and
     * does not throw.
     */
    private fun uri() = controller.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun aDebatePlaysFromTheCdnAndItsEndIsSaved() {
        rule.waitFor { rule.activity.mediaControllerState.value != null }
        rule.nth("Audio Debate").performClick()
        rule.onNodeWithText("Chapter 1: Sample Chapter One").assertExists()
        rule.waitFor { controller.playbackState == Player.STATE_ENDED }
        assertEquals("https://cdn.example/media/art-of-good-life/chapter_1/ch1_debate.wav", uri())
        assertEquals(3000L, controller.duration)
        // The saved position matches the full 3000 ms duration, which shows that the end of
        // playback was stored.
        rule.waitFor { app.playbackRepository.getPosition("ch1_debate") == 3000L }
        val record = app.playbackRepository.getLastPlayback()!!
        assertEquals(listOf("ch1_debate", "AUDIO", "1"), listOf(record.artifactId, record.mediaType, record.chapterNumber.toString()))
    }

    @Test
    fun aDownloadedFilePlaysWithoutTheNetwork() {
        rule.waitFor { rule.activity.mediaControllerState.value != null }
        app.mediaSyncManager.syncChapter(app.bookRepository.getChapter(1)!!)
        rule.waitFor { 1 in app.mediaSyncManager.downloadedChapters.value }
        // Stopping the server shows the file is read from disk. finally restarts it even if the
        // wait fails, so later tests still have a server.
        StandInServer.stop()
        try {
            rule.nth("Audio Deep Dive").performClick()
            rule.waitFor { controller.playbackState == Player.STATE_ENDED }
        } finally {
            StandInServer.start()
        }
        assertTrue(uri(), uri().startsWith("file:") && uri().endsWith("chapter_1/ch1_deep_dive.wav"))
        assertEquals(3000L, controller.duration)
    }

    @Test
    fun theContinueCardResumesTheLastItemAtItsSavedPositionAndTheSheetSetsSpeedAndBoost() {
        rule.waitFor { rule.activity.mediaControllerState.value != null }
        // the session's own player, read as the item arrives (playback here outruns the controller's view)
        val player = host.service.get().sessions.single().player
        // It stays -1 until the first item transition, and the wait below relies on that.
        var startedAt = -1L
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                startedAt = player.currentPosition
            }
        })
        rule.onNodeWithText("Chapter 2: Sample Chapter Two (Audio Deep Dive)").performClick()
        rule.waitFor { startedAt >= 0 }
        assertEquals("ch2_deep_dive", player.currentMediaItem?.mediaId)
        assertEquals(1500L, startedAt)
        rule.onNodeWithText("Chapter 2: Sample Chapter Two").assertExists()

        rule.onNodeWithText("Speed 1.0x").performClick()
        // One tap on the speed chip steps 1.0x to 1.25x, and one tap on boost stores 1.5 in the
        // repository.
        rule.waitFor { controller.playbackParameters.speed == 1.25f }
        rule.onNodeWithText("Boost 100%").performClick()
        rule.waitFor { app.playbackRepository.getVolumeBoost() == 1.5f }
    }

    @Test
    fun theSheetTogglesAMeditationAndPushesIt() {
        // Waits for the first progress sync to finish as well as for the controller.
        rule.waitFor { rule.activity.mediaControllerState.value != null && app.progressSyncManager.lastSyncedAt.value != null }
        rule.nth("Guided Meditation", 2).performClick()
        rule.onNodeWithText("Mark meditation completed").performClick()
        rule.onNodeWithText("✅ Meditation completed").assertExists()
        assertEquals(setOf(3), app.playbackRepository.getCompletedMeditations())
        // The server keeps completed meditations as a JSON object keyed by chapter number as text.
        // This waits until its keys are exactly "3".
        rule.waitFor { syncServerState(host.syncCode)?.getAsJsonObject("completed_meditations")?.keySet() == setOf("3") }
    }
}
