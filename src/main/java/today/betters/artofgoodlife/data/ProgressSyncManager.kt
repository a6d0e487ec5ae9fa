/*
 * Keeps reading and meditation progress for the current book in step with a remote HTTP sync
 * endpoint. pullAndMerge fetches remote JSON and extracts completed chapters, completed
 * meditations, focus chapter, hide flag and a timestamp. It hands these to
 * PlaybackRepository.mergeRemoteProgress, then schedules a push if local held anything the remote
 * lacked. pushState reads the same fields back from PlaybackRepository and posts them as a full
 * state. Both operations share the isSyncing, lastSyncedAt and syncError flows, and schedulePush
 * debounces pushes through one pending job on an IO scope.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import today.betters.artofgoodlife.util.AppLogger

/**
 * Book id, base URL and passcode are getters read on every sync, so a book switch or passcode
 * change takes effect on the next call without rebuilding this object.
 */
class ProgressSyncManager(
    private val context: Context,
    private val bookRepository: BookRepository,
    private val playbackRepository: PlaybackRepository
) {

    /**
     * SupervisorJob keeps one failed or cancelled launch from cancelling the scope, so later
     * schedulePush and pullAndMergeAsync calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    /**
     * Holds only the most recently scheduled push, so schedulePush can cancel it.
     */
    private var pushJob: Job? = null

    // Sync state flows
    private val _isSyncing = MutableStateFlow(false)
    /**
     * True while a pull or push is running; each one resets it in its finally block, including on
     * early returns.
     */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Wall-clock millis of the last successful pull or push; null until one succeeds.
     */
    private val _lastSyncedAt = MutableStateFlow<Long?>(null)
    val lastSyncedAt: StateFlow<Long?> = _lastSyncedAt.asStateFlow()

    /**
     * Message of the last failure; cleared at the start of each pull and push.
     */
    private val _syncError = MutableStateFlow<String?>(null)
    val syncError: StateFlow<String?> = _syncError.asStateFlow()

    /**
     * Falls back to a fixed id when the repository reports an empty one, so the URL lookup and the
     * push body never use an empty id.
     */
    private val bookId: String
        get() = bookRepository.getBookData().bookInfo.bookId.ifEmpty { "stoic-handbook" }

    /**
     * Maps each known book id to its sync host, and two ids share one host; any other id,
     * including the fallback, takes the else branch.
     */
    private val syncBaseUrl: String
        get() = when (bookId) {
            "art-of-thinking-clearly" -> "https://thinking-clearly-companion.sync.example"
            "scrum-mastery" -> "https://scrum-master-companion.sync.example"
            "art-of-good-life" -> "https://art-of-good-life-companion.sync.example"
            "how-to-think" -> "https://think-more.sync.example"
            "stoic-field-guide" -> "https://stoic-field-guide.sync.example"
            "think-more" -> "https://think-more.sync.example"
            "most-important-thing" -> "https://most-important-thing.sync.example"
            else -> "https://stoic-handbook-companion.sync.example"
        }

    /**
     * Read from shared preferences on every access; the fallback string covers both an absent key
     * and a null result.
     */
    private val passcode: String
        get() = context.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
            .getString("sync_passcode", "YOUR_SYNC_PASSCODE") ?: "YOUR_SYNC_PASSCODE"

    /**
     * Each call cancels the pending job and restarts the timer, so calls 100 ms apart with the
     * default 500 ms delay yield one push 500 ms after the last call.
     */
    fun schedulePush(delayMs: Long = 500L) {
        pushJob?.cancel()
        pushJob = scope.launch {
            delay(delayMs)
            pushState()
        }
    }

    /**
     * onComplete runs on an IO thread of this scope, not the main thread, so UI callers must
     * switch threads themselves.
     */
    fun pullAndMergeAsync(onComplete: ((Boolean) -> Unit)? = null) {
        scope.launch {
            val success = pullAndMerge()
            onComplete?.invoke(success)
        }
    }

    /**
     * Returns true on a 2xx response even when the body is not an object; returns false on
     * non-2xx, a rejected content type, or any exception.
     */
    suspend fun pullAndMerge(): Boolean = withContext(Dispatchers.IO) {
        _isSyncing.value = true
        _syncError.value = null
        var connection: HttpURLConnection? = null

        try {
            val baseUrl = syncBaseUrl
            val urlString = "$baseUrl/api/sync?code=$passcode"
            // The passcode is kept out of the log
            AppLogger.i("PROGRESS_SYNC", "Pulling progress from $baseUrl/api/sync")

            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "BetterNotebookLM-Android/1.0")

            // Reading responseCode sends the request and blocks until headers arrive, or throws
            // after the 15-second timeouts.
            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                val contentType = connection.contentType ?: ""
                // A missing content type is accepted; a present one is rejected only if it
                // contains neither marker, so text/html fails while "text/plain; charset=utf-8"
                // passes.
                if (contentType.isNotEmpty() &&
                    !contentType.contains("application/json") &&
                    !contentType.contains("text/plain")) {
                    val errMsg = "Server returned non-JSON content: $contentType"
                    _syncError.value = errMsg
                    AppLogger.e("PROGRESS_SYNC", "Pull failed: $errMsg")
                    return@withContext false
                }

                val rootJson = connection.inputStream.use { input ->
                    InputStreamReader(input, Charsets.UTF_8).use { JsonParser.parseReader(it) }
                }

                // A body that parses to anything but an object counts as success and leaves local
                // progress untouched.
                if (!rootJson.isJsonObject) {
                    AppLogger.w("PROGRESS_SYNC", "Empty or invalid response from sync")
                    return@withContext true
                }

                var rootObj = rootJson.asJsonObject
                // Check if nested under "books" key
                val currentBookId = bookId
                // Handles both a flat progress object and a multi-book object with a books map; if
                // the current id is absent under books, the root object itself is read.
                if (rootObj.has("books") && rootObj.get("books").isJsonObject) {
                    val booksObj = rootObj.getAsJsonObject("books")
                    if (booksObj.has(currentBookId) && booksObj.get(currentBookId).isJsonObject) {
                        rootObj = booksObj.getAsJsonObject(currentBookId)
                    }
                }

                // Extract completed chapters
                val remoteCompletedChapters = mutableSetOf<Int>()
                // Keeps only keys whose value reads as true and that parse as integers:
                // {"1":true,"2":false,"x":true} gives {1}. An object, array or null value makes
                // asBoolean throw, and the outer catch turns that into a failed pull.
                if (rootObj.has("completed_chapters") && rootObj.get("completed_chapters").isJsonObject) {
                    val chaptersObj = rootObj.getAsJsonObject("completed_chapters")
                    for (key in chaptersObj.keySet()) {
                        if (chaptersObj.get(key).asBoolean) {
                            key.toIntOrNull()?.let { remoteCompletedChapters.add(it) }
                        }
                    }
                }

                // Extract completed meditations
                val remoteCompletedMeditations = mutableSetOf<Int>()
                // Same rules as for chapters.
                if (rootObj.has("completed_meditations") && rootObj.get("completed_meditations").isJsonObject) {
                    val meditationsObj = rootObj.getAsJsonObject("completed_meditations")
                    for (key in meditationsObj.keySet()) {
                        if (meditationsObj.get(key).asBoolean) {
                            key.toIntOrNull()?.let { remoteCompletedMeditations.add(it) }
                        }
                    }
                }

                // updated_at wins over timestamp; an unreadable value or neither key gives 0, so
                // any positive local bookmark time counts as newer below.
                val remoteUpdatedAt = if (rootObj.has("updated_at") && !rootObj.get("updated_at").isJsonNull) {
                    try {
                        rootObj.get("updated_at").asLong
                    } catch (e: Exception) {
                        0L
                    }
                } else if (rootObj.has("timestamp") && !rootObj.get("timestamp").isJsonNull) {
                    try {
                        rootObj.get("timestamp").asLong
                    } catch (e: Exception) {
                        0L
                    }
                } else {
                    0L
                }

                // Read as a string because pushState writes it as one; an empty string, "null",
                // "0" or a non-integer all give null, so a focus of 0 is never passed on.
                val remoteFocusChapter = if (rootObj.has("focus_chapter") && !rootObj.get("focus_chapter").isJsonNull) {
                    try {
                        val focusStr = rootObj.get("focus_chapter").asString
                        if (focusStr.isNotEmpty() && focusStr != "null" && focusStr != "0") {
                            focusStr.toIntOrNull()
                        } else null
                    } catch (e: Exception) {
                        null
                    }
                } else null

                // null means the remote gave no usable value, as distinct from false.
                val remoteHideCompleted = if (rootObj.has("hide_completed") && !rootObj.get("hide_completed").isJsonNull) {
                    try {
                        rootObj.get("hide_completed").asBoolean
                    } catch (e: Exception) {
                        null
                    }
                } else null

                // Before merge, record current local sets
                val localChaptersBefore = playbackRepository.getCompletedChapters()
                val localMeditationsBefore = playbackRepository.getCompletedMeditations()

                // Perform merge via PlaybackRepository
                playbackRepository.mergeRemoteProgress(
                    remoteCompletedChapters = remoteCompletedChapters,
                    remoteCompletedMeditations = remoteCompletedMeditations,
                    remoteBookmarkedChapter = remoteFocusChapter,
                    remoteHideCompleted = remoteHideCompleted,
                    remoteTimestamp = remoteUpdatedAt
                )

                _lastSyncedAt.value = System.currentTimeMillis()
                AppLogger.i("PROGRESS_SYNC", "Pull successful: remote chapters=${remoteCompletedChapters.size}, local had=${localChaptersBefore.size}")

                // If local has progress not yet in remote or has newer focus, push updated state back
                val localHasExtraChapters = localChaptersBefore.any { !remoteCompletedChapters.contains(it) }
                val localHasExtraMeditations = localMeditationsBefore.any { !remoteCompletedMeditations.contains(it) }
                val localUpdatedAt = playbackRepository.getBookmarkUpdatedAt()
                val localHasNewerFocus = localUpdatedAt > remoteUpdatedAt

                if (localHasExtraChapters || localHasExtraMeditations || localHasNewerFocus) {
                    AppLogger.i("PROGRESS_SYNC", "Local has extra progress or newer bookmark; scheduling push to Cloudflare KV")
                    // Goes through the same debounce, so it replaces any pending push.
                    schedulePush(200L)
                }
            } else {
                val errMsg = "HTTP $responseCode: ${connection.responseMessage}"
                _syncError.value = errMsg
                AppLogger.e("PROGRESS_SYNC", "Pull failed: $errMsg")
                return@withContext false
            }
        } catch (e: Exception) {
            // Exceptions with no message still leave a non-null error.
            val errMsg = e.message ?: "Sync pull error"
            _syncError.value = errMsg
            AppLogger.e("PROGRESS_SYNC", "Exception pulling progress: $errMsg", e)
            return@withContext false
        } finally {
            // Runs on every exit, including the early return@withContext paths, so isSyncing never
            // stays true.
            _isSyncing.value = false
            connection?.disconnect()
        }
        // Reached only after a 2xx pull that parsed an object and merged it.
        true
    }

    /**
     * Sends the whole local state rather than changes, flagged with replace=true and a fresh
     * timestamp; returns false on non-2xx or any exception.
     */
    suspend fun pushState(): Boolean = withContext(Dispatchers.IO) {
        _isSyncing.value = true
        _syncError.value = null
        var connection: HttpURLConnection? = null

        try {
            val baseUrl = syncBaseUrl
            val urlString = "$baseUrl/api/sync?code=$passcode"
            // The passcode is kept out of the log
            AppLogger.i("PROGRESS_SYNC", "Pushing progress to $baseUrl/api/sync")

            val completedChapters = playbackRepository.getCompletedChapters()
            val completedMeditations = playbackRepository.getCompletedMeditations()
            val bookmarkedChapter = playbackRepository.getBookmarkedChapter()
            val hideCompleted = playbackRepository.getHideCompleted()

            // Format completed chapters as JSON object: {"1": true, "3": true, ...}
            val chaptersMap = mutableMapOf<String, Boolean>()
            for (num in completedChapters) {
                chaptersMap[num.toString()] = true
            }

            val meditationsMap = mutableMapOf<String, Boolean>()
            for (num in completedMeditations) {
                meditationsMap[num.toString()] = true
            }

            val requestBodyJson = JsonObject().apply {
                addProperty("book_id", bookId)
                // Sends an explicit JSON null when there is no bookmark; pullAndMerge reads that
                // as no focus.
                if (bookmarkedChapter != null) {
                    addProperty("focus_chapter", bookmarkedChapter.toString())
                } else {
                    add("focus_chapter", JsonNull.INSTANCE)
                }
                addProperty("hide_completed", hideCompleted)
                add("completed_chapters", gson.toJsonTree(chaptersMap))
                add("completed_meditations", gson.toJsonTree(meditationsMap))
                addProperty("replace", true)
                // Uses the timestamp key, which pullAndMerge reads only when updated_at is absent.
                addProperty("timestamp", System.currentTimeMillis())
            }

            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Must be set before outputStream is opened for the request to carry a body.
            connection.doOutput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "BetterNotebookLM-Android/1.0")

            // The body is written and closed before responseCode is read, which is what sends the
            // request.
            connection.outputStream.use { os ->
                OutputStreamWriter(os, Charsets.UTF_8).use { writer ->
                    writer.write(requestBodyJson.toString())
                    writer.flush()
                }
            }

            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                // The response body is not read; only the status code decides success.
                _lastSyncedAt.value = System.currentTimeMillis()
                AppLogger.i("PROGRESS_SYNC", "Push succeeded (Chapters: ${chaptersMap.size}, Meditations: ${meditationsMap.size})")
            } else {
                val errMsg = "HTTP $responseCode: ${connection.responseMessage}"
                _syncError.value = errMsg
                AppLogger.e("PROGRESS_SYNC", "Push failed: $errMsg")
                return@withContext false
            }
        } catch (e: Exception) {
            val errMsg = e.message ?: "Sync push error"
            _syncError.value = errMsg
            AppLogger.e("PROGRESS_SYNC", "Exception pushing progress: $errMsg", e)
            return@withContext false
        } finally {
            // As in pullAndMerge, this runs on every exit, including early returns.
            _isSyncing.value = false
            connection?.disconnect()
        }
        true
    }
}
