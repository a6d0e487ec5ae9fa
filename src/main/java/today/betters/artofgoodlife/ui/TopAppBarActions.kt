/*
 * Lays out four 38 dp icon buttons in a top app bar row: sync progress now, open the sync sheet,
 * changelog and diagnostics. Each click either goes to a callback or, for the sheet, writes true
 * into the MutableState the caller passes in.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TopAppBarActions(
    private val isProgressSyncing: Boolean,
    private val onSyncProgressNow: () -> Unit,
    private val onOpenChangelog: () -> Unit,
    private val onOpenDiagnostics: () -> Unit,
    private val isSyncSheetVisible: MutableState<Boolean>,
    private val isAnySyncing: Boolean,
    private val downloadedChapters: Set<Int>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Disabled while a progress sync is running, so further taps on this button cannot start
        // another sync; the icon also receives the syncing flag.
        IconButton(
            onClick = onSyncProgressNow,
            enabled = !isProgressSyncing,
            modifier = Modifier.size(38.dp),
            content = SyncProgressIcon(isProgressSyncing),
        )
        // The sheet button stays enabled while syncing. Its icon receives the overall syncing flag
        // and the set of downloaded chapters.
        IconButton(
            onClick = { isSyncSheetVisible.value = true },
            modifier = Modifier.size(38.dp),
            content = SyncStatusIcon(
                isAnySyncing = isAnySyncing,
                downloadedChapters = downloadedChapters,
            ),
        )
        IconButton(
            onClick = onOpenChangelog,
            modifier = Modifier.size(38.dp),
            content = { Icon(Icons.Default.Info, contentDescription = null) },
        )
        IconButton(
            onClick = onOpenDiagnostics,
            modifier = Modifier.size(38.dp),
            content = { Icon(Icons.Default.Build, contentDescription = null) },
        )
    }
}
