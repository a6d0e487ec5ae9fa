/*
 * Shows a modal bottom sheet for managing downloaded media part by part. It is fed the part list,
 * a map of sync progress keyed by part number, and the total bytes on disk. It holds no state:
 * each button reports either a part number or a bulk action to the caller, who is expected to
 * update partProgress and recompose. Dismissing the sheet by swipe or outside tap calls onClose.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import today.betters.artofgoodlife.data.BookPart
import today.betters.artofgoodlife.data.PartSyncProgress
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * Offline media by part: each part's download progress with its sync, cancel and delete, sync of
 * all parts, cancel of everything, and the storage in use.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MediaSyncSheet(
    parts: List<BookPart>,
    partProgress: Map<Int, PartSyncProgress>,
    totalStorageBytes: Long,
    onSyncPart: (Int) -> Unit,
    onCancelPartSync: (Int) -> Unit,
    onDeletePartMedia: (Int) -> Unit,
    onSyncAllParts: () -> Unit,
    onCancelAll: () -> Unit,
    onClose: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onClose, containerColor = Slate800) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(text = "Offline Media", color = Slate100, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Bytes are shown as binary megabytes with one decimal; 5 242 880 bytes gives "5.0
            // MB". Locale.US keeps the decimal point a dot on devices whose locale uses a comma.
            Text(
                text = "Storage used: %.1f MB".format(Locale.US, totalStorageBytes / (1024.0 * 1024.0)),
                color = Slate400,
                fontSize = 13.sp
            )
            // These buttons sit outside the LazyColumn, so they do not scroll away with the parts.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
                Button(
                    onClick = onSyncAllParts,
                    colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary, contentColor = Slate900)
                ) {
                    Text("Sync All Parts")
                }
                OutlinedButton(onClick = onCancelAll) {
                    Text("Cancel All")
                }
            }
            LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                // Rows are addressed by index into parts, and the key is built by ListItemKey from
                // each part's number and the list.
                items(parts.size, key = ListItemKey({ part: BookPart -> part.part }, parts)) { index ->
                    val part = parts[index]
                    // A part with no entry in partProgress shows only its title and buttons. The
                    // bar and chapter count appear once the caller has put progress in for that
                    // part number.
                    val progress = partProgress[part.part]
                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Text(text = "Part ${part.part}: ${part.title}", color = Slate100, fontWeight = FontWeight.SemiBold)
                        if (progress != null) {
                            LinearProgressIndicator(
                                progress = { progress.overallProgress },
                                color = EmeraldPrimary,
                                trackColor = Slate700,
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                            )
                            // The current chapter is added only while syncing: 3 done of 7 with
                            // chapter 4 in flight reads "3 / 7 chapters · Chapter 4", and without
                            // a sync just "3 / 7 chapters".
                            Text(
                                text = "${progress.completedChapters} / ${progress.totalChapters} chapters" +
                                    if (progress.isSyncing) " · Chapter ${progress.currentChapterNumber}" else "",
                                color = Slate400,
                                fontSize = 12.sp
                            )
                        }
                        Row {
                            // Null progress counts as not syncing, so an untouched part offers
                            // Sync. While a sync runs, the same slot turns into Cancel, so this
                            // row cannot start a second sync of the same part.
                            if (progress?.isSyncing == true) {
                                TextButton(onClick = { onCancelPartSync(part.part) }) { Text("Cancel") }
                            } else {
                                TextButton(onClick = { onSyncPart(part.part) }) { Text("Sync") }
                            }
                            // Delete is shown whatever the progress, with the part number handed
                            // to the caller.
                            TextButton(onClick = { onDeletePartMedia(part.part) }) { Text("Delete") }
                        }
                    }
                }
            }
        }
    }
}
