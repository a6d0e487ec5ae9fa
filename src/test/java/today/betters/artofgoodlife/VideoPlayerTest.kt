/*
 * Checks the video player: the intent the chapter card builds, and how VideoPlayerActivity plays,
 * seeks, saves and shares. Robolectric builds the activity from the started intent. Its lifecycle
 * is then driven by hand, which lets a test reach the ExoPlayer before the activity is shown. Keys
 * seek, toggle play and close. Pausing the activity saves the position, a snapshot frame goes to
 * the clipboard, and leaving the activity enters picture-in-picture.
 */
package today.betters.artofgoodlife

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.ui.VideoPlayerActivity

@RunWith(AndroidJUnit4::class)
class VideoPlayerTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * No file is stored locally, so the intent carries the CDN address that MediaResolver builds
     * for chapter 1.
     */
    private val videoUrl = "https://cdn.example/media/art-of-good-life/chapter_1/ch1_video.wav"

    /** Creates the player activity from the intent that the card started; [setup] runs it on to visible. */
    private fun openVideo(setup: Boolean = true): ActivityController<VideoPlayerActivity> {
        rule.nth("Video Explainer").performClick()
        // The card does not start the activity here. Robolectric records the intent, and it is
        // replayed into a controller.
        val intent = shadowOf(rule.activity).nextStartedActivity
        val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).create()
        return if (setup) video.start().resume().visible() else video
    }

    /**
     * These keys go straight to the player activity, not through the compose rule.
     */
    private fun VideoPlayerActivity.key(code: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun aVideoCardStartsThePlayerWithTheArtifactsExtras() {
        rule.nth("Video Explainer").performClick()
        val intent: Intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        assertEquals("ch1_video", intent.getStringExtra("artifact_id"))
        assertEquals(1, intent.getIntExtra("chapter_number", 0))
        // The title joins the chapter number, the chapter title and the artifact's label.
        assertEquals("Chapter 1: Sample Chapter One (Video Explainer)", intent.getStringExtra("title"))
        assertEquals(videoUrl, intent.getStringExtra("video_url"))
    }

    @Test
    fun thePlayerResumesTheSavedPositionAndTheKeysSeekAndClose() {
        // Saves position 2000 ms of a 3000 ms clip for ch1_video, so the player should start at
        // 2000.
        app.playbackRepository.savePosition("ch1_video", 1, "Video", "VIDEO", 2000, 3000)
        val video = openVideo(setup = false)
        val activity = video.get()
        // the player view exists once the activity shows; playback here runs faster than real
        // time, so the player is paused at once, before it is shown
        val player = ReflectionHelpers.getField<ExoPlayer>(activity, "player")
        assertEquals(2000L, player.currentPosition)
        player.pause()
        video.start().resume().visible()
        // A duration of 3000 ms shows the media is prepared, so seeks are clamped to the real
        // length.
        idleUntil { player.duration == 3000L }

        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        // The left seek from 2000 ms is clamped at the start, 0.
        assertEquals(0L, player.currentPosition)
        // +5 s stops at the end of this 3 s clip
        activity.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // A 1 ms tolerance allows for the exact end position the player reports.
        assertEquals(3000.0, player.currentPosition.toDouble(), 1.0)
        activity.key(KeyEvent.KEYCODE_SPACE)
        assertTrue(player.playWhenReady)
        player.pause()

        // leaving the activity saves where the player stands
        video.pause()
        // The saved position equals where the player stood when the activity paused.
        assertEquals(player.currentPosition, app.playbackRepository.getPosition("ch1_video"))

        activity.key(KeyEvent.KEYCODE_ESCAPE)
        assertTrue(activity.isFinishing)
        // The activity is finishing but is still driven through stop and destroy to release the
        // player.
        video.stop().destroy()
    }

    @Test
    fun aSnapshotLandsOnTheClipboardAndLeavingEntersPictureInPicture() {
        val frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        // The frame is registered at time 0 for the same address the player opens, so a snapshot
        // at 0 s returns it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(videoUrl, HashMap()), 0, frame)
        val video = openVideo()
        val activity = video.get()
        activity.playerView!!.player!!.pause()
        // Pausing at 0 s keeps the snapshot time fixed, and that time appears in the file name.
        activity.playerView!!.player!!.seekTo(0)

        rule.onNodeWithContentDescription("Snapshot").performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled asynchronously after the click.
        idleUntil { clipboard.primaryClip != null }
        assertEquals(
            "content://today.betters.artofgoodlife.fileprovider/snapshots/video_snapshot_ch1_0s.jpg",
            clipboard.primaryClip!!.getItemAt(0).uri.toString()
        )

        video.userLeaving()
        // userLeaving stands for the user pressing Home while a video plays.
        assertTrue(activity.isInPictureInPictureMode)
        video.pause().stop().destroy()
    }
}
