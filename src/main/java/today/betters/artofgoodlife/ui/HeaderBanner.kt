/*
 * Renders the chapter list's header card from counts and flags passed in by the caller, and keeps
 * no state of its own. Every action goes straight back out through a callback: hiding completed
 * chapters, pushing progress now, or opening the offline media sheet. The caller owns what changes
 * and recomposes this with new values. The progress bar fraction and the last-sync line are worked
 * out from the parameters again on each composition.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700

/**
 * The book's progress: chapters and meditations completed, chapters kept offline, the
 * "hide completed" toggle, progress sync and the offline media sheet.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HeaderBanner(
    subtitle: String,
    totalChapters: Int,
    completedChapters: Int,
    totalMeditations: Int,
    completedMeditations: Int,
    downloadedChapters: Int,
    hideCompleted: Boolean,
    onToggleHideCompleted: () -> Unit,
    onSyncButtonClick: () -> Unit,
    isProgressSyncing: Boolean,
    lastProgressSyncTime: Long?,
    onSyncProgressNow: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = EmeraldDark.copy(alpha = 0.25f),
        border = BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.4f)),
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = subtitle, color = Slate100, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // ChapterListTest finds this line by its exact text, such as "1 / 4 chapters
            // completed", so a change of wording breaks that test.
            Text(
                text = "$completedChapters / $totalChapters chapters completed",
                color = EmeraldPrimary,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 6.dp, bottom = 6.dp)
            )
            // The fraction is completed over total, and a book with zero chapters gets an empty
            // bar instead of a division by zero; 1 completed of 4 gives 0.25.
            LinearProgressIndicator(
                progress = { if (totalChapters > 0) completedChapters.toFloat() / totalChapters else 0f },
                color = EmeraldPrimary,
                trackColor = Slate700,
                modifier = Modifier.fillMaxWidth()
            )
            // ChapterListTest also matches this whole string, emoji and middle dot included, for
            // example "🧘 1 / 3 meditations · 📥 0 offline".
            Text(
                text = "🧘 $completedMeditations / $totalMeditations meditations · 📥 $downloadedChapters offline",
                color = Slate400,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 6.dp)
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip's selected look follows hideCompleted as passed in, so it only flips
                // once the caller updates that value.
                FilterChip(
                    selected = hideCompleted,
                    onClick = onToggleHideCompleted,
                    label = { Text("Hide completed", fontSize = 12.sp) }
                )
                // The chip is disabled while a sync runs, so repeated taps cannot start a second
                // push, and its label changes to show the sync in progress.
                AssistChip(
                    onClick = onSyncProgressNow,
                    enabled = !isProgressSyncing,
                    label = { Text(if (isProgressSyncing) "Syncing…" else "Sync now", fontSize = 12.sp) }
                )
                AssistChip(onClick = onSyncButtonClick, label = { Text("Offline media", fontSize = 12.sp) })
            }
            // Null means no sync has happened yet. Otherwise the epoch milliseconds are shown as
            // hours and minutes in the device's default locale and time zone. A new
            // SimpleDateFormat is made on each composition.
            Text(
                text = lastProgressSyncTime?.let {
                    "Last synced " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it))
                } ?: "Not synced yet",
                color = Slate400,
                fontSize = 11.sp
            )
        }
    }
}
