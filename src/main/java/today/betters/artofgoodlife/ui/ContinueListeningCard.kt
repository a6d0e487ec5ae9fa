/*
 * Renders the last playback record as a tappable card with a play circle, the title and a position
 * line. The caller decides what a tap resumes; the card only reads the record.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate800

/**
 * The last played item with its saved position; a tap resumes it.
 */
@Composable
fun ContinueListeningCard(lastPlayback: PlaybackRecord, onClick: () -> Unit) {
    // The whole surface is the click target, so a tap anywhere on the card calls onClick.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        color = Slate800,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 44dp circle filled with the accent color, with the play icon centered in it.
            Box(
                modifier = Modifier.size(44.dp).clip(CircleShape).background(EmeraldPrimary),
                contentAlignment = Alignment.Center,
                content = { ChapterListScreenContent.playIcon() }
            )
            // The weighted column takes the width left after the circle, so a long title wraps
            // inside it.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(text = "Continue", color = EmeraldPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // Titles stop at two lines. For a slide deck at positionMs 0 with durationMs 12,
                // the line below reads "Slide 1 of 12", because the index is shown one-based;
                // other media show both times through formatTime.
                Text(text = lastPlayback.title, color = Slate100, fontSize = 14.sp, maxLines = 2)
                // Slide decks keep the page index and the page count in the position fields.
                Text(
                    text = if (lastPlayback.mediaType == "SLIDE_DECK") {
                        "Slide ${lastPlayback.positionMs + 1} of ${lastPlayback.durationMs}"
                    } else {
                        "${formatTime(lastPlayback.positionMs)} / ${formatTime(lastPlayback.durationMs)}"
                    },
                    color = Slate400,
                    fontSize = 12.sp
                )
            }
        }
    }
}
