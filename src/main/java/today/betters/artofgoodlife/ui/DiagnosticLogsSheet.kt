/*
 * Shows a diagnostics sheet that lists the app's log lines live from AppLogger. It offers four
 * actions: clear the log, copy a formatted report to the clipboard, run a self test and open the
 * changelog. The self test runs on a coroutine tied to the sheet and, on the IO dispatcher, checks
 * the book data, the media folders, the CDN and the sync server in that order. It reports only by
 * writing log lines, which then appear in the same list.
 */
package today.betters.artofgoodlife.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900
import today.betters.artofgoodlife.util.AppLogger

/**
 * The app's log lines, with copy, self test, clear and the changelog.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DiagnosticLogsSheet(onClose: () -> Unit, onOpenChangelog: () -> Unit) {
    val context = LocalContext.current
    // collectAsState without an initial value needs a StateFlow, so the list starts from the
    // flow's current value and recomposes on each new emission.
    val logs by AppLogger.logsFlow.collectAsState()
    // Jobs launched from this scope are cancelled when the sheet leaves the composition, including
    // a self test that is still running.
    val scope = rememberCoroutineScope()

    ModalBottomSheet(
        onDismissRequest = onClose,
        containerColor = Slate800,
        dragHandle = { DiagnosticLogsDragHandle.invoke() }
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Diagnostics",
                    color = Slate100,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Clearing goes only through AppLogger; the list on screen changes when logsFlow
                // emits.
                TextButton(onClick = { AppLogger.clear() }) {
                    Text("Clear", color = Slate400, fontSize = 11.sp)
                }
                IconButton(onClick = onClose) {
                    SheetCloseIcon.invoke()
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { copyLogsToClipboard(context) },
                    colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary, contentColor = Slate900)
                ) {
                    CopyLogsButtonContent.invoke(this)
                }
                // Each tap launches a new self test, so repeated taps can run tests side by side
                // and mix their log lines.
                OutlinedButton(onClick = { scope.launch { runSelfTest(context) } }) {
                    SelfTestButtonContent.invoke(this)
                }
                OutlinedButton(onClick = onOpenChangelog) {
                    ChangelogButtonContent.invoke(this)
                }
            }
            // The height cap keeps the list scrolling inside the sheet, below the buttons.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).padding(vertical = 8.dp)) {
                items(logs) { line ->
                    Text(
                        text = line,
                        color = when {
                            // ERROR is tested first, so a line with both markers gets full amber;
                            // WARN lines get 80% alpha, and all other lines are gray.
                            line.contains("[ERROR]") -> AmberWarning
                            line.contains("[WARN]") -> AmberWarning.copy(alpha = 0.8f)
                            else -> Slate400
                        },
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                }
            }
        }
    }
}

/**
 * Puts AppLogger's formatted report on the clipboard under the label "Diagnostic logs" and
 * confirms with a short toast; the button calls it on the main thread.
 */
private fun copyLogsToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Diagnostic logs", AppLogger.getFormattedReport(context)))
    Toast.makeText(context, "Logs copied to clipboard", Toast.LENGTH_SHORT).show()
}

/**
 * Checks what the app's jobs rest on: the book data, the media folders, the CDN and the sync
 * server. Each result goes to [AppLogger], so it shows in the list.
 */
private suspend fun runSelfTest(context: Context) = withContext(Dispatchers.IO) {
    val app = context.applicationContext as GoodLifeApp
    val bookData = app.bookRepository.getBookData()
    AppLogger.i("SELF_TEST", "Self test started")
    // An empty chapter list is logged as an error, but the test goes on; the CDN step then finds
    // no chapter and is skipped.
    if (bookData.chapters.isEmpty()) {
        AppLogger.e("SELF_TEST", "Book data: no chapters loaded")
    } else {
        AppLogger.i("SELF_TEST", "Book data: ${bookData.bookInfo.bookId}, ${bookData.chapters.size} chapters")
    }

    // The array has one entry per storage volume; Android returns null for a volume that is not
    // available, and that entry is logged as "volume".
    context.getExternalFilesDirs("media").forEach { dir ->
        if (dir != null && dir.canWrite()) {
            AppLogger.i("SELF_TEST", "Media folder: ${dir.absolutePath} (writable)")
        } else {
            AppLogger.w("SELF_TEST", "Media folder: ${dir?.absolutePath ?: "volume"} unavailable")
        }
    }

    // Only the first artifact of the first chapter that has any artifacts is probed, as one sample
    // of the CDN; if no chapter has one, no CDN line is logged.
    val chapter = bookData.chapters.firstOrNull { it.artifacts.isNotEmpty() }
    if (chapter != null) {
        val url = MediaResolver.getRemoteDownloadUrl(chapter.artifacts.first(), bookData.bookInfo.bookId, chapter.chapterNumber)
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // HEAD fetches only the status and headers, so no media body is downloaded; the
            // connect and read timeouts are 15 s each.
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            val responseCode = connection.responseCode
            connection.disconnect()
            // Only a 2xx code counts as reachable; e.g. 404 or 500 logs an error with the URL.
            if (responseCode in 200..299) {
                AppLogger.i("SELF_TEST", "CDN: HTTP $responseCode for $url")
            } else {
                AppLogger.e("SELF_TEST", "CDN: HTTP $responseCode for $url")
            }
        } catch (e: Exception) {
            // Connection failures, timeouts and malformed URLs end up here and are logged with
            // their message.
            AppLogger.e("SELF_TEST", "CDN unreachable: ${e.message}")
        }
    }

    // The Boolean result of pullAndMerge decides which line is logged; on false, the current
    // syncError value is logged as the reason.
    if (app.progressSyncManager.pullAndMerge()) {
        AppLogger.i("SELF_TEST", "Sync server: reachable")
    } else {
        AppLogger.e("SELF_TEST", "Sync server: ${app.progressSyncManager.syncError.value}")
    }
}
