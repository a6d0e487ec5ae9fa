/*
 * Plays one video with ExoPlayer, resumes it from the position stored in the app's playback
 * repository and writes progress back as playback goes on. onCreate reads the intent extras,
 * builds and prepares the player, seeks to any saved position and hands the player to the Compose
 * content. The player listener and the pause, stop and destroy hooks all call saveCurrentPosition.
 * A snapshot reads the current position on the main thread, decodes a frame on the IO dispatcher,
 * then compresses it, writes it to the cache and puts it on the clipboard back on the main thread.
 * Key events go to VideoKeyboardNavigator before default dispatch.
 */
package today.betters.artofgoodlife.ui

import android.app.PictureInPictureParams
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.OptIn
import androidx.core.content.FileProvider
import androidx.core.graphics.scale
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.MediaResolver

class VideoPlayerActivity : ComponentActivity() {
    private var player: ExoPlayer? = null
    var playerView: PlayerView? = null
    /**
     * An empty id means saveCurrentPosition never writes anything.
     */
    private var artifactId: String = ""
    var chapterNumber: Int = 1
    var title: String = ""
    private var videoUrl: String = ""

    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        artifactId = intent.getStringExtra("artifact_id") ?: ""
        chapterNumber = intent.getIntExtra("chapter_number", 1)
        title = intent.getStringExtra("title") ?: "Video Explainer"
        videoUrl = intent.getStringExtra("video_url") ?: ""

        val app = application as GoodLifeApp
        val playbackRepo = app.playbackRepository

        val exoPlayer = ExoPlayer.Builder(this)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()

        exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl.toUri()))
        exoPlayer.prepare()

        // Only a positive stored position causes a seek, so zero or no record starts from the
        // beginning.
        val savedPos = playbackRepo.getPosition(artifactId)
        if (savedPos > 0) {
            exoPlayer.seekTo(savedPos)
        }

        exoPlayer.playWhenReady = true
        // Until this assignment, saveCurrentPosition and dispatchKeyEvent see a null player and do
        // nothing.
        player = exoPlayer

        exoPlayer.addListener(object : Player.Listener {
            // Saves on every state change, such as buffering, ready or ended, so the ended
            // position is stored too.
            override fun onPlaybackStateChanged(playbackState: Int) {
                saveCurrentPosition()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    saveCurrentPosition()
                }
            }
        })

        setContent {
            VideoPlayerContent(exoPlayer, this)
        }
    }

    fun takeVideoSnapshot() {
        // The position is read here, before the switch to the IO dispatcher; with no player it is
        // 0 and the first frame is taken.
        val currentPos = player?.currentPosition ?: 0L
        Toast.makeText(this, "Capturing snapshot...", Toast.LENGTH_SHORT).show()

        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = captureVideoFrame(this@VideoPlayerActivity, videoUrl, chapterNumber, currentPos)
            withContext(Dispatchers.Main) {
                bitmap?.let {
                    copySnapshotToClipboard(this@VideoPlayerActivity, it, chapterNumber, currentPos)
                } ?: Toast.makeText(this@VideoPlayerActivity, "Failed to capture snapshot", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun captureVideoFrame(context: Context, videoUrl: String, chNum: Int, positionMs: Long): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            val fileName = File(videoUrl.toUri().path ?: "").name
            val localFile = MediaResolver.getLocalFile(context, chNum, fileName)
            if (localFile != null && localFile.exists()) {
                retriever.setDataSource(localFile.absolutePath)
            } else {
                retriever.setDataSource(videoUrl, HashMap())
            }
            
            // The retriever takes microseconds, so 12,345 ms becomes 12,345,000 µs.
            val timeUs = positionMs * 1000
            // On API 27 and later the frame is scaled to fit within 1280x720; if that returns
            // null, a full-size frame is tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, 1280, 720)
                    ?: retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
            } else {
                retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Release has its own try, so an error there cannot replace the frame or null already
            // chosen.
            try {
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun compressSnapshotToJpeg(sourceBitmap: Bitmap, maxSizeBytes: Long = 256000L): ByteArray {
        val maxWidth = 1280
        var bitmap = sourceBitmap
        
        // Width is capped at 1280 with aspect kept, so 1920x1080 gives a ratio of 0.667 and
        // becomes 1280x720.
        if (bitmap.width > maxWidth) {
            val ratio = maxWidth.toFloat() / bitmap.width
            val targetHeight = (bitmap.height * ratio).toInt()
            bitmap = bitmap.scale(maxWidth, targetHeight, true)
        }

        var quality = 85
        var bytes = ByteArrayOutputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
            it.toByteArray()
        }

        // Quality steps through 85, 70, 55, 40, 25 and 10, stopping once the output fits the
        // limit.
        while (bytes.size > maxSizeBytes && quality > 20) {
            quality -= 15
            bytes = ByteArrayOutputStream().use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
                it.toByteArray()
            }
        }

        // The final pass shrinks each side to 75% at quality 65, and its output is returned even
        // if still above the limit.
        if (bytes.size > maxSizeBytes) {
            val scale = 0.75f
            val scaledWidth = (bitmap.width * scale).toInt()
            val scaledHeight = (bitmap.height * scale).toInt()
            val scaledBitmap = bitmap.scale(scaledWidth, scaledHeight, true)
            bytes = ByteArrayOutputStream().use {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, it)
                it.toByteArray()
            }
        }

        return bytes
    }

    fun copySnapshotToClipboard(context: Context, bitmap: Bitmap, chNum: Int, positionMs: Long) {
        try {
            val compressedBytes = compressSnapshotToJpeg(bitmap, 256000)
            // Integer division truncates, so 250,000 bytes shows as 244 KB.
            val sizeKb = compressedBytes.size / 1024
            
            val cacheDir = File(context.cacheDir, "snapshots")
            cacheDir.mkdirs()
            // Named by chapter and whole seconds, so chapter 3 at 83,500 ms gives
            // video_snapshot_ch3_83s.jpg, and a second capture in the same second overwrites it.
            val outputFile = File(cacheDir, "video_snapshot_ch${chNum}_${(positionMs / 1000)}s.jpg")

            outputFile.writeBytes(compressedBytes)

            // The authority must match a FileProvider whose paths cover this cache folder,
            // otherwise getUriForFile throws and the catch below shows the error.
            val contentUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                outputFile
            )

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip carries a content URI, not pixels, so readers load the JPEG through the
            // provider.
            val clip = ClipData.newUri(context.contentResolver, "Video Snapshot", contentUri)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(context, "📸 Video snapshot copied to clipboard (${sizeKb} KB)", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Failed to copy snapshot: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The window ratio is fixed at 16:9 whatever the video's own size.
     */
    fun enterPipMode() {
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        enterPictureInPictureMode(params)
    }

    /**
     * Leaving by the home gesture or button puts the player into picture-in-picture instead of
     * hiding it.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        enterPipMode()
    }

    private fun saveCurrentPosition() {
        player?.let {
            val currentPos = it.currentPosition
            // Duration is negative until known, so it is stored as 0.
            val duration = it.duration.coerceAtLeast(0L)
            if (artifactId.isNotEmpty()) {
                (application as GoodLifeApp).playbackRepository.savePosition(
                    artifactId = artifactId,
                    chapterNumber = chapterNumber,
                    title = title,
                    mediaType = "VIDEO",
                    positionMs = currentPos,
                    durationMs = duration
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        saveCurrentPosition()
    }

    override fun onStop() {
        super.onStop()
        saveCurrentPosition()
    }

    // ── Remote / DPAD keyboard control ────────────────────────────────────────
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val p = player
        if (p != null) {
            val handled = VideoKeyboardNavigator.handleKeyAction(
                action = event.action,
                keyCode = event.keyCode,
                currentPositionMs = p.currentPosition,
                durationMs = p.duration,
                isPlaying = p.isPlaying,
                onSeekTo = { newPos ->
                    p.seekTo(newPos)
                    playerView?.showController()
                },
                onTogglePlayPause = {
                    if (p.isPlaying) p.pause() else p.play()
                    playerView?.showController()
                },
                onClose = { finish() }
            )
            // Keys the navigator declines fall through to the default dispatch.
            if (handled) return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // Saving reads the player, so it must run before release; nulling the field afterwards
        // makes later saves do nothing.
        saveCurrentPosition()
        player?.release()
        player = null
        playerView = null
        super.onDestroy()
    }
}
