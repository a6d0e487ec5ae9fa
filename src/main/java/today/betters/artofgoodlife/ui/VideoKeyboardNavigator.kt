/*
 * Maps key codes to video playback commands and turns them into seek, play-pause or close
 * callbacks. handleKeyAction classifies the key with evaluateKey and acts on key down only. For
 * seeks it computes a new position in milliseconds from the position and duration the caller
 * passes in, and it holds no playback state itself.
 */
package today.betters.artofgoodlife.ui

import android.view.KeyEvent

object VideoKeyboardNavigator {
    /**
     * Fixed seek distance in milliseconds, used for each press in either direction.
     */
    const val SEEK_STEP_MS = 5000L

    fun evaluateKey(keyCode: Int): VideoNavCommand {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> VideoNavCommand.SEEK_FORWARD
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_REWIND -> VideoNavCommand.SEEK_BACK
            // Space toggles playback whether or not Shift is held, unlike in the slide navigator.
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_SPACE -> VideoNavCommand.TOGGLE_PLAY_PAUSE
            KeyEvent.KEYCODE_ESCAPE -> VideoNavCommand.CLOSE
            else -> VideoNavCommand.NONE
        }
    }

    fun handleKeyAction(
        action: Int,
        keyCode: Int,
        currentPositionMs: Long,
        durationMs: Long,
        isPlaying: Boolean,
        onSeekTo: (Long) -> Unit,
        onTogglePlayPause: () -> Unit,
        onClose: () -> Unit
    ): Boolean {
        val command = evaluateKey(keyCode)
        // Unmapped keys return false so other handlers can take them, while mapped keys report
        // handled on both down and up.
        if (command == VideoNavCommand.NONE) {
            return false
        }
        if (action == KeyEvent.ACTION_DOWN) {
            when (command) {
                VideoNavCommand.SEEK_FORWARD -> {
                    // A negative duration counts as unknown, the same as zero. Example: position
                    // 58000 with duration 60000 gives min(63000, 60000) = 60000, while duration 0
                    // seeks to 63000 with no clamp.
                    val safeDuration = durationMs.coerceAtLeast(0L)
                    // Only clamp to the end when the duration is known
                    val nextPos = if (safeDuration > 0) {
                        (currentPositionMs + SEEK_STEP_MS).coerceAtMost(safeDuration)
                    } else {
                        currentPositionMs + SEEK_STEP_MS
                    }
                    onSeekTo(nextPos)
                }
                VideoNavCommand.SEEK_BACK -> {
                    // Example: position 3000 gives -2000, which is clamped to 0.
                    val nextPos = (currentPositionMs - SEEK_STEP_MS).coerceAtLeast(0L)
                    onSeekTo(nextPos)
                }
                VideoNavCommand.TOGGLE_PLAY_PAUSE -> {
                    onTogglePlayPause()
                }
                VideoNavCommand.CLOSE -> {
                    onClose()
                }
                VideoNavCommand.NONE -> {}
            }
        }
        return true
    }
}
