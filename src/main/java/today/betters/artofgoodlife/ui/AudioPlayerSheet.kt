/*
 * Draws a bottom-sheet audio player for one chapter on top of a Media3 MediaController. The
 * controller's playing flag, position and duration are copied into local Compose state when the
 * sheet first appears, then refreshed by a loop that polls every 500 ms. Each button calls the
 * controller and writes the matching local state right away, so the screen doesn't wait for the
 * next poll. While the slider is dragged, the target is held in separate seek state that the poll
 * leaves alone. Volume boost travels to the media service as a custom session command.
 */
package today.betters.artofgoodlife.ui

import android.os.Bundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate600
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

@Composable
fun AudioPlayerSheet(
    controller: MediaController?,
    chapter: Chapter?,
    artifact: Artifact?,
    isMeditationCompleted: Boolean = false,
    onToggleMeditationCompleted: (() -> Unit)? = null,
    onClose: () -> Unit
) {
    // Returns before any state is remembered or any polling starts, so nothing is drawn while the
    // controller, chapter or artifact is missing.
    if (controller == null || chapter == null || artifact == null) return

    // These values are read from the controller once, when the sheet enters composition. remember
    // has no key here, so only the polling loop below keeps the playing flag, position and
    // duration current.
    val currentIsPlaying = remember { mutableStateOf(controller.isPlaying) }
    val currentPosition = remember { mutableLongStateOf(controller.currentPosition) }
    // An unknown Media3 duration is a negative constant; coercing it to 0 lets the progress and
    // seek code treat 0 as "unknown".
    val duration = remember { mutableLongStateOf(controller.duration.coerceAtLeast(0L)) }
    // Speed is read only here and then changed only by the speed button, never by the poll.
    val playbackSpeed = remember { mutableFloatStateOf(controller.playbackParameters.speed) }
    // Boost always starts at 1.0 and lives only in this sheet; it is not read back from the
    // service.
    val volumeBoost = remember { mutableFloatStateOf(1.0f) }
    // isSeeking is true from the first slider drag event until release, and seekPosition holds the
    // dragged target in milliseconds.
    val isSeeking = remember { mutableStateOf(false) }
    val seekPosition = remember { mutableLongStateOf(0L) }

    // Poll state from controller
    LaunchedEffect(controller) {
        // The loop restarts when the controller instance changes and is cancelled when the sheet
        // leaves composition.
        while (isActive) {
            currentIsPlaying.value = controller.isPlaying
            // Skipping the position update mid-drag keeps the slider from jumping back to the
            // playing position under the user's finger.
            if (!isSeeking.value) {
                currentPosition.longValue = controller.currentPosition.coerceAtLeast(0L)
            }
            duration.longValue = controller.duration.coerceAtLeast(0L)
            // The time label and slider therefore move at most twice a second.
            delay(500)
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
        color = Slate800
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Drag handle indicator
            Box(
                modifier = Modifier
                    .size(40.dp, 4.dp)
                    .clip(CircleShape)
                    .background(Slate600)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Top row: Artifact label + Close button
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = EmeraldDark.copy(alpha = 0.2f)
                ) {
                    ArtifactLabel(artifact = artifact)
                }

                IconButton(onClick = onClose) {
                    CloseIcon()
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Chapter title
            Text(
                text = "Chapter ${chapter.chapterNumber}: ${chapter.title}",
                color = Slate100,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2
            )

            if (chapter.bias.isNotEmpty()) {
                Text(
                    text = chapter.bias,
                    color = Slate400,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Progress slider
            val currentSliderValue = if (isSeeking.value) seekPosition.longValue else currentPosition.longValue
            // Maps the position to a 0..1 fraction, e.g. 90_000 of 180_000 ms gives 0.5. A zero
            // duration yields 0 rather than dividing by zero, and coerceIn caps a position that
            // runs past the duration.
            val progress = if (duration.longValue > 0) {
                (currentSliderValue.toFloat() / duration.longValue).coerceIn(0f, 1f)
            } else 0f

            val sliderColors = SliderDefaults.colors(
                thumbColor = EmeraldPrimary,
                activeTrackColor = EmeraldPrimary,
                inactiveTrackColor = Slate700
            )

            // Dragging only updates seekPosition (fraction 0.25 × 200_000 ms = 50_000 ms); the
            // real seek happens once, on release. Setting currentPosition there too stops the
            // label from flashing the old time before the next poll.
            Slider(
                value = progress,
                onValueChange = { value ->
                    isSeeking.value = true
                    seekPosition.longValue = (value * duration.longValue).toLong()
                },
                onValueChangeFinished = {
                    controller.seekTo(seekPosition.longValue)
                    currentPosition.longValue = seekPosition.longValue
                    isSeeking.value = false
                },
                colors = sliderColors,
                modifier = Modifier.fillMaxWidth()
            )

            // Time labels
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // During a drag this shows the dragged target instead of the playing position.
                Text(
                    text = formatTime(currentSliderValue),
                    color = Slate400,
                    fontSize = 12.sp
                )
                Text(
                    text = formatTime(duration.longValue),
                    color = Slate400,
                    fontSize = 12.sp
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Playback controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Rewind starts from the controller's live position, not the polled copy, and
                // clamps at zero: 4_000 ms becomes 0.
                IconButton(
                    onClick = {
                        val newPosition = (controller.currentPosition - 10000L).coerceAtLeast(0L)
                        controller.seekTo(newPosition)
                        currentPosition.longValue = newPosition
                    },
                    modifier = Modifier.size(48.dp)
                ) {
                    RewindIcon()
                }

                // Big play/pause button
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(EmeraldPrimary)
                        .clickable {
                            if (controller.isPlaying) {
                                controller.pause()
                            } else {
                                controller.play()
                            }
                            // Reads isPlaying straight back from the controller; if it hasn't
                            // changed yet, the next poll corrects the icon within 500 ms.
                            currentIsPlaying.value = controller.isPlaying
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (currentIsPlaying.value) {
                        Icon(
                            imageVector = Icons.Filled.Pause,
                            contentDescription = "Pause",
                            modifier = Modifier.size(36.dp),
                            tint = Slate900
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Filled.PlayArrow,
                            contentDescription = "Play",
                            modifier = Modifier.size(36.dp),
                            tint = Slate900
                        )
                    }
                }

                // Forward also starts from the live position and clamps only when the duration is
                // known: 175_000 ms with a 180_000 ms duration seeks to 180_000.
                IconButton(
                    onClick = {
                        // An unknown duration (still 0) sets no upper bound.
                        val newPosition = (controller.currentPosition + 10000L).let { if (duration.longValue > 0) it.coerceAtMost(duration.longValue) else it }
                        controller.seekTo(newPosition)
                        currentPosition.longValue = newPosition
                    },
                    modifier = Modifier.size(48.dp)
                ) {
                    ForwardIcon()
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Speed and Volume Boost hooks
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Speed hook
                val speeds = listOf(1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
                // Cycles through the list, wrapping 2.0 back to 1.0. indexOf needs an exact float
                // match, so a speed not in the list (say 0.8) gives -1, and the next speed is
                // index 0, 1.0.
                Surface(
                    onClick = {
                        val nextIdx = (speeds.indexOf(playbackSpeed.floatValue) + 1) % speeds.size
                        val newSpeed = speeds[nextIdx]
                        controller.setPlaybackSpeed(newSpeed)
                        playbackSpeed.floatValue = newSpeed
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = Slate700
                ) {
                    PlaybackSpeedLabel(playbackSpeed = playbackSpeed)
                }

                // Volume Boost hook
                val boosts = listOf(1.0f, 1.5f, 2.0f, 2.5f)
                // Cycles 1.0 → 1.5 → 2.0 → 2.5 → 1.0 with the same exact-match rule as the speed
                // button.
                Surface(
                    onClick = {
                        val nextIdx = (boosts.indexOf(volumeBoost.floatValue) + 1) % boosts.size
                        val newBoost = boosts[nextIdx]
                        try {
                            // The factor travels in the args Bundle under the service's extra key;
                            // the command itself carries empty extras.
                            val args = Bundle()
                            args.putFloat(GoodLifeMediaService.EXTRA_VOLUME_BOOST_FACTOR, newBoost)
                            val command = SessionCommand(GoodLifeMediaService.CUSTOM_COMMAND_VOLUME_BOOST, Bundle.EMPTY)
                            // The returned future is not awaited, so only exceptions thrown by the
                            // call itself reach the catch.
                            controller.sendCustomCommand(command, args)
                        } catch (e: Exception) {
                            // A failure is only printed. The boost state below still advances, so
                            // the label can show a factor the service never received.
                            e.printStackTrace()
                        }
                        volumeBoost.floatValue = newBoost
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = Slate700
                ) {
                    VolumeBoostLabel(volumeBoost = volumeBoost)
                }
            }

            // Meditation Completed Toggle Button for Meditation Tracks
            val isMeditation = artifact.type == "MEDITATION" || artifact.title.contains("Meditation", ignoreCase = true)
            // The toggle appears when the artifact type is exactly "MEDITATION" or its title
            // contains "meditation" in any case.
            if (isMeditation) {
                Spacer(modifier = Modifier.height(14.dp))
                
                val shape = RoundedCornerShape(12.dp)
                // The completed look comes only from the caller's flag; the sheet never flips it
                // itself, so the caller must pass the new value after the callback runs.
                val container = if (isMeditationCompleted) AmberWarning.copy(alpha = 0.25f) else Slate700
                val border = if (isMeditationCompleted) BorderStroke(1.dp, AmberWarning) else null
                
                // Keyed on the callback, so the lambda stays the same object across recompositions
                // until the callback changes. A null callback makes a click do nothing.
                val onClick: () -> Unit = remember(onToggleMeditationCompleted) {
                    { onToggleMeditationCompleted?.invoke() }
                }

                Surface(
                    onClick = onClick,
                    shape = shape,
                    color = container,
                    border = border,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                ) {
                    MeditationLabel(isMeditationCompleted = isMeditationCompleted)
                }
            }
        }
    }
}

/**
 * Integer division drops partial seconds and minutes never roll into hours: 125_999 ms gives
 * "2:05", 3_725_000 ms gives "62:05", and negative input gives "0:00".
 */
internal fun formatTime(millis: Long): String {
    val totalSeconds = (millis / 1000).coerceAtLeast(0)
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}

@Composable
private fun ArtifactLabel(artifact: Artifact) {
    Text(
        text = artifact.title,
        color = EmeraldPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}

// The same close icon as the diagnostics and changelog sheets.
@Composable
internal fun CloseIcon() {
    SheetCloseIcon.invoke()
}

@Composable
private fun RewindIcon() {
    Icon(Icons.Filled.Replay10, contentDescription = "Rewind 10 seconds", modifier = Modifier.size(32.dp), tint = Slate100)
}

@Composable
private fun ForwardIcon() {
    Icon(Icons.Filled.Forward10, contentDescription = "Forward 10 seconds", modifier = Modifier.size(32.dp), tint = Slate100)
}

@Composable
private fun PlaybackSpeedLabel(playbackSpeed: FloatState) {
    // Uses Kotlin's Float formatting, so 1.0 shows as "Speed 1.0x" and 1.25 as "Speed 1.25x".
    Text(
        text = "Speed ${playbackSpeed.floatValue}x",
        color = Slate100,
        fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
    )
}

@Composable
private fun VolumeBoostLabel(volumeBoost: FloatState) {
    // 1.5 × 100 gives "Boost 150%"; any factor above 1.0 turns the label amber.
    Text(
        text = "Boost ${(volumeBoost.floatValue * 100).toInt()}%",
        color = if (volumeBoost.floatValue > 1.0f) AmberWarning else Slate100,
        fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
    )
}

@Composable
private fun MeditationLabel(isMeditationCompleted: Boolean) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Fills the 42 dp button so the centered text lines up with the button's full width.
        Text(
            text = if (isMeditationCompleted) "✅ Meditation completed" else "Mark meditation completed",
            color = if (isMeditationCompleted) AmberWarning else Slate100,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
