/*
 * Draws one chapter as a card whose look is decided entirely by the caller's flags. The bookmark
 * flag adds an amber border and a badge, the completed flag dims the title and fills a chip, and
 * the nullable sync progress chooses between a progress bar, status text and the Download, Cancel
 * or Delete button. The card holds no state of its own: every tap goes to a callback, and artifact
 * taps are routed by the artifact's type string. The parent redraws the card with new flags once
 * those callbacks change its state.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * One chapter: its artifacts as buttons (video and slides open their viewers, every other type
 * plays as audio), the completed, meditation and pin toggles, and its offline media.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChapterCard(
    chapter: Chapter,
    isCompleted: Boolean,
    isBookmarked: Boolean,
    isMeditationDone: Boolean,
    isDownloaded: Boolean,
    syncProgress: ChapterSyncProgress?,
    onPlayAudio: (Artifact) -> Unit,
    onPlayVideo: (Artifact) -> Unit,
    onOpenSlides: (Artifact) -> Unit,
    onToggleCompleted: () -> Unit,
    onToggleMeditation: () -> Unit,
    onToggleBookmarked: () -> Unit,
    onSyncChapter: () -> Unit,
    onCancelSync: () -> Unit,
    onDeleteMedia: () -> Unit,
) {
    // The amber border appears only for the pinned chapter, the same flag that picks the filled
    // bookmark icon and shows the pinned badge row.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = Slate800,
        border = if (isBookmarked) BorderStroke(1.dp, AmberWarning) else null,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The chapter number with a hash, e.g. 12 shows as "#12".
                Text(
                    text = "#${chapter.chapterNumber}",
                    color = EmeraldPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 10.dp)
                )
                Column(modifier = Modifier.weight(1f)) {
                    // Completed chapters keep their title but show it in the dimmer Slate400.
                    Text(
                        text = chapter.title,
                        color = if (isCompleted) Slate400 else Slate100,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The bias line is skipped when it is empty, so a card without it is one line
                    // shorter.
                    if (chapter.bias.isNotEmpty()) {
                        Text(text = chapter.bias, color = Slate400, fontSize = 13.sp)
                    }
                }
                // The content description switches between pin and unpin wording and names the
                // chapter number for screen readers.
                IconButton(onClick = onToggleBookmarked) {
                    Icon(
                        imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                        contentDescription = if (isBookmarked) "Unpin chapter ${chapter.chapterNumber}" else "Pin chapter ${chapter.chapterNumber}",
                        tint = if (isBookmarked) AmberWarning else Slate400
                    )
                }
            }
            if (isBookmarked) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    content = ChapterListScreenContent.pinnedBadge
                )
            }

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(top = 8.dp)
            ) {
                // The type match is exact and case-sensitive: only "VIDEO" and "SLIDE_DECK" open
                // viewers, and any other value, including an unknown or lower-case one, goes to
                // onPlayAudio. A chapter with no artifacts draws an empty row.
                chapter.artifacts.forEach { artifact ->
                    AssistChip(
                        onClick = {
                            when (artifact.type) {
                                "VIDEO" -> onPlayVideo(artifact)
                                "SLIDE_DECK" -> onOpenSlides(artifact)
                                else -> onPlayAudio(artifact)
                            }
                        },
                        label = { Text(artifact.title, fontSize = 12.sp) },
                        colors = AssistChipDefaults.assistChipColors(labelColor = Slate100),
                        border = BorderStroke(1.dp, Slate700)
                    )
                }
            }

            // The completed chip always shows. The meditation chip shows only when the chapter has
            // a guided meditation, so a chapter without one cannot be marked as meditated from
            // here.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = isCompleted,
                    onClick = onToggleCompleted,
                    label = { Text(if (isCompleted) "✅ Completed" else "Mark completed", fontSize = 12.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        labelColor = Slate400,
                        selectedContainerColor = EmeraldPrimary,
                        selectedLabelColor = Slate900
                    )
                )
                if (chapter.guidedMeditation != null) {
                    FilterChip(
                        selected = isMeditationDone,
                        onClick = onToggleMeditation,
                        label = { Text(if (isMeditationDone) "🧘 Meditated" else "Meditation not done", fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = Slate400,
                            selectedContainerColor = AmberWarning,
                            selectedLabelColor = Slate900
                        )
                    )
                }
            }

            // Offline media: progress while downloading, otherwise download or delete
            if (syncProgress?.isSyncing == true) {
                // Inside this branch syncProgress is smart-cast to non-null, because the == true
                // check fails for null; progress is used as a 0..1 fraction, the same value the
                // status text multiplies by 100.
                LinearProgressIndicator(
                    progress = { syncProgress.progress },
                    color = EmeraldPrimary,
                    trackColor = Slate700,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                )
            }
            // The text color checks isDownloaded before the error, so a downloaded chapter shows
            // its text in emerald even while a new download runs; an error without a download
            // turns the text amber.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The text is the first match in this order: downloading, offline ready, last
                // error, streaming. E.g. a sync at progress 0.427 shows "(42%)" because toInt
                // truncates, and a downloaded chapter with an old error still shows "✓ Offline
                // ready" because isDownloaded is checked first.
                Text(
                    text = when {
                        syncProgress?.isSyncing == true ->
                            "Downloading ${syncProgress.currentArtifactName} (${(syncProgress.progress * 100).toInt()}%)"
                        isDownloaded -> "✓ Offline ready"
                        syncProgress?.error != null -> syncProgress.error
                        else -> "Streams from the cloud"
                    },
                    color = if (isDownloaded) EmeraldPrimary else if (syncProgress?.error != null) AmberWarning else Slate400,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
                // The button follows the same order as the text but has no error case, so after a
                // failed download it shows Download again and calls onSyncChapter.
                when {
                    syncProgress?.isSyncing == true -> TextButton(onClick = onCancelSync) { Text("Cancel") }
                    isDownloaded -> TextButton(onClick = onDeleteMedia) { Text("Delete") }
                    else -> TextButton(onClick = onSyncChapter) { Text("Download") }
                }
            }
        }
    }
}
