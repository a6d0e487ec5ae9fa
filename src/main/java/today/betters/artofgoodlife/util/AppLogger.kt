/*
 * Collects app diagnostics in four places: a capped in-memory queue, an observable StateFlow
 * snapshot, the Android log and a file in the cache directory. Each level method formats its
 * message and routes it through the synchronized log. log keeps the newest 300 lines, republishes
 * the list and appends the line to the file. init must run first for file output, but before it
 * lines still reach memory and logcat. getFormattedReport and clear both work from the same queue.
 */
package today.betters.artofgoodlife.util

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppLogger {
    private const val TAG = "GoodLifeApp"
    /**
     * Only the in-memory queue and flow are capped, so the file keeps growing until clear empties
     * it.
     */
    private const val MAX_LOGS = 300
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    /**
     * Stays null until init succeeds, and while it is null the safe call skips file writes.
     */
    private var logFile: File? = null

    private val logQueue = ConcurrentLinkedQueue<String>()
    private val _logsFlow = MutableStateFlow<List<String>>(emptyList())
    val logsFlow: StateFlow<List<String>> = _logsFlow.asStateFlow()

    fun init(context: Context) {
        try {
            val cacheDir = File(context.cacheDir, "logs")
            cacheDir.mkdirs()
            logFile = File(cacheDir, "app_diagnostics.log")
            if (logFile?.exists() == false) {
                logFile?.createNewFile()
            }
            // Logged after logFile is set, so this first line also reaches the file.
            i("SYSTEM", "AppLogger initialized. Device: ${Build.MANUFACTURER} ${Build.MODEL}, Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun d(category: String, message: String) {
        log("DEBUG", category, message)
        Log.d(TAG, "[$category] $message")
    }

    fun i(category: String, message: String) {
        log("INFO", category, message)
        Log.i(TAG, "[$category] $message")
    }

    fun w(category: String, message: String, throwable: Throwable? = null) {
        // With a throwable, the message gets its text and full stack trace appended after a pipe,
        // e.g. "load failed | timeout" followed by the trace on new lines.
        val msg = if (throwable != null) "$message | ${throwable.message}\n${Log.getStackTraceString(throwable)}" else message
        log("WARN", category, msg)
        Log.w(TAG, "[$category] $msg")
    }

    fun e(category: String, message: String, throwable: Throwable? = null) {
        val msg = if (throwable != null) "$message | ${throwable.message}\n${Log.getStackTraceString(throwable)}" else message
        log("ERROR", category, msg)
        Log.e(TAG, "[$category] $msg")
    }

    // Synchronized: dateFormat is shared and SimpleDateFormat is not thread-safe, and each call
    // publishes its snapshot in order, so a newer list is not overwritten by an older one.
    @Synchronized
    private fun log(level: String, category: String, message: String) {
        val timestamp = dateFormat.format(Date())
        val formattedMsg = "[$timestamp][$level][$category] $message"
        
        logQueue.add(formattedMsg)
        // Trimming drops the oldest lines from the head, so when the 301st line arrives the first
        // one is removed.
        while (logQueue.size > MAX_LOGS) {
            logQueue.poll()
        }
        // toList builds a new list, so collectors get a snapshot that later adds do not change.
        _logsFlow.value = logQueue.toList()

        try {
            // A failed file write is swallowed and does not throw to the caller, and the line
            // still stays in memory and logcat.
            logFile?.appendText(formattedMsg + "\n")
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun getFormattedReport(context: Context): String {
        val sb = StringBuilder()
        sb.appendLine("=== THE ART OF THE GOOD LIFE - DIAGNOSTIC REPORT ===")
        // The header uses its own formatter with the date, separate from the shared time-only
        // dateFormat.
        sb.appendLine("Generated: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())}")
        sb.appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})")
        sb.appendLine("Android Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        sb.appendLine("App Version: 1.0.0 (Build 1)")
        sb.appendLine("===================================================")
        sb.appendLine()

        // The report is built from a copy of the queue taken here, holding up to 300 lines.
        val currentLogs = logQueue.toList()
        if (currentLogs.isEmpty()) {
            sb.appendLine("No logs recorded yet.")
        } else {
            currentLogs.forEach { logLine ->
                sb.appendLine(logLine)
            }
        }
        return sb.toString()
    }

    fun clear() {
        logQueue.clear()
        _logsFlow.value = emptyList()
        try {
            logFile?.writeText("")
        } catch (e: Exception) {
        }
        // Logged after clearing, so the emptied queue and file then start with this one line.
        i("SYSTEM", "Logs cleared by user.")
    }
}
