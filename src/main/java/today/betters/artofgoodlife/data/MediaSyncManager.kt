/*
 * Downloads each chapter's media artifacts over HTTP into per-chapter storage directories, deletes
 * them again, and publishes sync progress, the set of downloaded chapters and the bytes used as
 * StateFlows. All work runs as coroutines in one IO scope. syncChapter walks a chapter's artifacts
 * through downloadArtifact, and syncPart runs its chapters one after another through syncChapter,
 * waiting for each to end. Running jobs sit in two concurrent maps keyed by chapter and part
 * number, which act as duplicate guards and as the handles the cancel methods use. Progress maps
 * are rewritten under the manager's lock, and refreshDownloadedState rescans disk after a sync
 * finishes or media is deleted.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import today.betters.artofgoodlife.util.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds no persistent state of its own. Whether a chapter is downloaded is always worked out again
 * from the files on disk through MediaResolver.
 */
class MediaSyncManager(
    private val context: Context,
    private val bookRepository: BookRepository
) {
    /**
     * SupervisorJob keeps one failing chapter or part coroutine from cancelling its siblings.
     * Dispatchers.IO is used because downloads and file scans block.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // State tracking, shared by the callers' threads and the IO pool
    private val activeChapterJobs = ConcurrentHashMap<Int, Job>()
    /**
     * An entry exists from just before a job starts until it removes itself or is cancelled. Its
     * presence is what the duplicate checks and isSyncingAny test.
     */
    private val activePartJobs = ConcurrentHashMap<Int, Job>()

    /**
     * Each update replaces the whole map with a new copy rather than mutating it, so collectors
     * always see a fresh value and never a half-written map.
     */
    private val _chapterProgress = MutableStateFlow<Map<Int, ChapterSyncProgress>>(emptyMap())
    val chapterProgress: StateFlow<Map<Int, ChapterSyncProgress>> = _chapterProgress.asStateFlow()

    private val _partProgress = MutableStateFlow<Map<Int, PartSyncProgress>>(emptyMap())
    val partProgress: StateFlow<Map<Int, PartSyncProgress>> = _partProgress.asStateFlow()

    /**
     * Holds only chapters for which MediaResolver reports every file present; partially downloaded
     * chapters are left out.
     */
    private val _downloadedChapters = MutableStateFlow<Set<Int>>(emptySet())
    val downloadedChapters: StateFlow<Set<Int>> = _downloadedChapters.asStateFlow()

    /**
     * Sums bytes on disk for all chapters, including partial ones, so it can be nonzero while
     * downloadedChapters is empty.
     */
    private val _totalStorageBytes = MutableStateFlow<Long>(0L)
    val totalStorageBytes: StateFlow<Long> = _totalStorageBytes.asStateFlow()

    /**
     * This must stay below the flow declarations: property initializers run in order, and the
     * launched scan writes to those flows.
     */
    init {
        refreshDownloadedState()
    }

    private val bookSlug: String
        get() = bookRepository.getBookData().bookInfo.bookId.ifEmpty { "stoic-handbook" }

    /**
     * Runs asynchronously and returns at once, so the flows are not yet updated when a caller
     * continues. Two overlapping scans each write their full result, and the later write wins.
     */
    fun refreshDownloadedState() {
        scope.launch {
            val chapters = bookRepository.getChapters()
            val downloadedSet = mutableSetOf<Int>()
            var totalBytes = 0L
            chapters.forEach { chapter ->
                if (MediaResolver.isChapterFullyDownloaded(context, chapter)) {
                    downloadedSet.add(chapter.chapterNumber)
                }
                totalBytes += MediaResolver.getChapterDownloadedBytes(context, chapter)
            }
            _downloadedChapters.value = downloadedSet
            _totalStorageBytes.value = totalBytes
        }
    }

    /**
     * Reads the job maps, not the progress flows, so this answers whether any coroutine is
     * registered, regardless of what the progress entries say.
     */
    fun isSyncingAny(): Boolean {
        return activeChapterJobs.isNotEmpty() || activePartJobs.isNotEmpty()
    }

    /**
     * Answers from the last published progress entry. A chapter with no entry, or one cleared by
     * cancelAll, counts as not syncing.
     */
    fun isChapterSyncing(chapterNumber: Int): Boolean {
        return _chapterProgress.value[chapterNumber]?.isSyncing == true
    }

    fun isPartSyncing(partNumber: Int): Boolean {
        return _partProgress.value[partNumber]?.isSyncing == true
    }

    /**
     * A second call for a chapter already registered is rejected at once: onComplete(false) runs
     * on the caller's thread and no job is made. Otherwise onComplete runs on an IO thread with
     * the final result.
     */
    fun syncChapter(chapter: Chapter, onComplete: ((Boolean) -> Unit)? = null) {
        if (activeChapterJobs.containsKey(chapter.chapterNumber)) {
            onComplete?.invoke(false)
            return
        }

        val job = scope.launch(start = CoroutineStart.LAZY) {
            val chapNum = chapter.chapterNumber
            // The slug is read once, so every artifact of this run goes into the same book
            // directory even if the book data changes midway.
            val slug = bookSlug

            AppLogger.i("SYNC", "Starting download for Chapter $chapNum: ${chapter.title}")
            // A small nonzero value shows the chapter as started before any artifact has been
            // sized.
            updateChapterProgress(chapNum, isSyncing = true, progress = 0.01f, currentArtifactName = "Preparing...")

            val artifacts = chapter.artifacts
            // A chapter with no artifacts counts as a successful sync that ends at full progress.
            if (artifacts.isEmpty()) {
                AppLogger.i("SYNC", "Chapter $chapNum has no artifacts to download.")
                updateChapterProgress(chapNum, isSyncing = false, progress = 1f, currentArtifactName = "Completed")
                activeChapterJobs.remove(chapNum)
                refreshDownloadedState()
                onComplete?.invoke(true)
                return@launch
            }

            var completedArtifacts = 0
            var success = true

            for (artifact in artifacts) {
                // Cancellation is checked between artifacts. Inside an artifact, downloadArtifact
                // checks it after each buffer it reads.
                if (!isActive) break

                // This is the share of artifacts already finished. With 4 artifacts and 1 done, it
                // is 0.25.
                val currentProgress = completedArtifacts.toFloat() / artifacts.size
                updateChapterProgress(
                    chapNum,
                    isSyncing = true,
                    progress = currentProgress,
                    currentArtifactName = artifact.title
                )

                val downloadSuccess = downloadArtifact(
                    slug,
                    chapNum,
                    artifact,
                    onProgress = { bytesDownloaded, totalBytes ->
                        if (totalBytes > 0) {
                            // The current artifact's byte fraction is scaled into its share of the
                            // chapter. With 4 artifacts, 1 done and half of the second received:
                            // 0.25 + 0.5 / 4 = 0.375. Unknown lengths (totalBytes ≤ 0) publish
                            // nothing.
                            val smoothProgress = currentProgress + (bytesDownloaded.toFloat() / totalBytes).coerceIn(
                                0f,
                                1f
                            ) / artifacts.size
                            updateChapterProgress(
                                chapNum,
                                isSyncing = true,
                                progress = smoothProgress,
                                currentArtifactName = artifact.title,
                                bytesDownloaded = bytesDownloaded,
                                totalBytes = totalBytes
                            )
                        }
                    }
                )

                // The first failed artifact stops the chapter. Artifacts already saved stay on
                // disk and are skipped as existing on the next attempt.
                if (!downloadSuccess) {
                    AppLogger.e("SYNC", "Failed downloading artifact: ${artifact.title} for Chapter $chapNum")
                    success = false
                    break
                }
                completedArtifacts++
            }

            // The entry is removed only after the final state is written, so a Cancel All up to
            // then still clears it, and before onComplete runs, so a caller that starts the next
            // chapter from the callback is not rejected by the duplicate check.
            if (isActive && success) {
                AppLogger.i("SYNC", "All artifacts downloaded for Chapter $chapNum (${chapter.title})")
                updateChapterProgress(chapNum, isSyncing = false, progress = 1f, currentArtifactName = "Completed")
                activeChapterJobs.remove(chapNum)
                refreshDownloadedState()
                onComplete?.invoke(true)
            } else {
                AppLogger.e("SYNC", "Chapter $chapNum sync failed or stopped.")
                // Progress is reset to 0 with an error message. If the job was cancelled, the
                // updater drops this write and the canceller's state stays.
                updateChapterProgress(chapNum, isSyncing = false, progress = 0f, error = "Download incomplete")
                activeChapterJobs.remove(chapNum)
                refreshDownloadedState()
                onComplete?.invoke(false)
            }
        }

        // The job is registered before it starts, so its own removal always comes after. The map
        // is keyed by chapter number, so there is at most one job per chapter.
        activeChapterJobs[chapter.chapterNumber] = job
        job.start()
    }

    /**
     * The job is cancelled and unregistered before the reset is written. The write goes through
     * the manager's own scope, which stays active, so it lands, while the cancelled job's later
     * writes are dropped.
     */
    fun cancelChapterSync(chapterNumber: Int) {
        activeChapterJobs[chapterNumber]?.cancel()
        activeChapterJobs.remove(chapterNumber)
        scope.updateChapterProgress(chapterNumber, isSyncing = false, progress = 0f)
    }

    /**
     * Unlike syncChapter, a duplicate request just returns, and there is no completion callback.
     */
    fun syncPart(partNumber: Int) {
        if (activePartJobs.containsKey(partNumber)) return

        val job = scope.launch(start = CoroutineStart.LAZY) {
            val partChapters = bookRepository.getChaptersForPart(partNumber)
            // An empty part unregisters itself and publishes no progress entry.
            if (partChapters.isEmpty()) {
                activePartJobs.remove(partNumber)
                return@launch
            }

            updatePartProgress(
                partNumber,
                isSyncing = true,
                totalChapters = partChapters.size,
                overallProgress = 0.01f
            )

            var completedChapters = 0
            for (chapter in partChapters) {
                // Example: with 4 chapters and 2 finished, the part shows 0.5 while the third
                // chapter runs.
                val currentPartProgress = completedChapters.toFloat() / partChapters.size
                updatePartProgress(
                    partNumber,
                    isSyncing = true,
                    completedChapters = completedChapters,
                    totalChapters = partChapters.size,
                    overallProgress = currentPartProgress,
                    currentChapterNumber = chapter.chapterNumber
                )
                // Checked after the update, which waits while a Cancel All runs, so a part cancelled
                // meanwhile starts no chapter.
                if (!isActive) break

                val deferred = CompletableDeferred<Boolean>()
                // If this chapter is already syncing elsewhere, syncChapter calls back false right
                // away, so it counts as not completed and the loop goes on.
                syncChapter(chapter) { success ->
                    deferred.complete(success)
                }
                // A chapter cancelled on its own ends without calling onComplete; its job's end
                // then counts as not completed. After onComplete, this complete does nothing.
                activeChapterJobs[chapter.chapterNumber]?.invokeOnCompletion { deferred.complete(false) }

                // The part coroutine suspends here, so chapters of a part download strictly one at
                // a time.
                val success = deferred.await()
                if (success) {
                    completedChapters++
                }
            }

            // Unregistered before the final write. If the part was cancelled, that write is
            // dropped and the canceller's state stays.
            activePartJobs.remove(partNumber)
            updatePartProgress(
                partNumber,
                isSyncing = false,
                completedChapters = completedChapters,
                totalChapters = partChapters.size,
                overallProgress = if (partChapters.isNotEmpty()) completedChapters.toFloat() / partChapters.size else 0f
            )
            refreshDownloadedState()
        }
        activePartJobs[partNumber] = job
        job.start()
    }

    /**
     * Cancels every chapter of the part by number, including chapters started on their own through
     * syncChapter rather than by this part.
     */
    fun cancelPartSync(partNumber: Int) {
        activePartJobs[partNumber]?.cancel()
        activePartJobs.remove(partNumber)

        // Also cancel any active chapter downloads within this part
        val partChapters = bookRepository.getChaptersForPart(partNumber)
        partChapters.forEach { chapter ->
            cancelChapterSync(chapter.chapterNumber)
        }
        scope.updatePartProgress(partNumber, isSyncing = false)
    }

    // Synchronized with the state updaters, so no write of a cancelled job lands after the clear.
    @Synchronized
    fun cancelAll() {
        // Parts are cancelled before chapters so that a part loop cannot register a fresh chapter
        // job after the chapter map is cleared.
        activePartJobs.values.forEach { it.cancel() }
        activePartJobs.clear()
        activeChapterJobs.values.forEach { it.cancel() }
        activeChapterJobs.clear()
        // Emptying the maps removes entries entirely, unlike the per-item cancels, which leave a
        // non-syncing entry.
        _chapterProgress.value = emptyMap()
        _partProgress.value = emptyMap()
    }

    /**
     * Cancels first so that a download does not keep writing into a directory while it is being
     * deleted. onComplete runs on an IO thread, possibly before the rescan it triggers has
     * published.
     */
    fun deleteChapterMedia(chapter: Chapter, onComplete: (() -> Unit)? = null) {
        // Cancel any active download first
        cancelChapterSync(chapter.chapterNumber)

        scope.launch {
            val slug = bookSlug
            val chapNum = chapter.chapterNumber
            var deletedBytes = 0L

            // Calculate size before deleting
            val bookDir = MediaResolver.getStorageDirectory(context, slug, chapNum)
            if (bookDir.exists()) {
                // Only the lengths of the directory's direct entries are added. The total feeds
                // the log line alone.
                deletedBytes += bookDir.listFiles()?.sumOf { it.length() } ?: 0L
                bookDir.deleteRecursively()
            }

            // Clean up all legacy/alternative folders to free storage
            try {
                // Android gives one entry per storage volume, and an entry can be null when a
                // volume is unavailable, hence the null check.
                val externalDirs = context.getExternalFilesDirs("media")
                for (dir in externalDirs) {
                    if (dir != null && dir.exists()) {
                        // Two older layouts are checked on each volume: slug plus chapter, and
                        // chapter alone.
                        val legacyBook = File(dir, "$slug/chapter_$chapNum")
                        if (legacyBook.exists()) {
                            deletedBytes += legacyBook.listFiles()?.sumOf { it.length() } ?: 0L
                            legacyBook.deleteRecursively()
                        }
                        val legacyChapter = File(dir, "chapter_$chapNum")
                        if (legacyChapter.exists()) {
                            deletedBytes += legacyChapter.listFiles()?.sumOf { it.length() } ?: 0L
                            legacyChapter.deleteRecursively()
                        }
                    }
                }
            } catch (e: Exception) { /* ignore */ }
            
            // Clean up internal storage
            val filesDirBook = File(context.filesDir, "media/$slug/chapter_$chapNum")
            if (filesDirBook.exists()) {
                deletedBytes += filesDirBook.listFiles()?.sumOf { it.length() } ?: 0L
                filesDirBook.deleteRecursively()
            }
            val filesDirChapter = File(context.filesDir, "media/chapter_$chapNum")
            if (filesDirChapter.exists()) {
                deletedBytes += filesDirChapter.listFiles()?.sumOf { it.length() } ?: 0L
                filesDirChapter.deleteRecursively()
            }
            
            // Clean up temporary cache slides if present, one per artifact
            chapter.artifacts.forEach { artifact ->
                val tempSlide = File(context.cacheDir, "temp_slide_${chapNum}_${artifact.id}.pdf")
                if (tempSlide.exists()) tempSlide.delete()
                val tempSlideTmp = File(context.cacheDir, "temp_slide_${chapNum}_${artifact.id}.pdf.tmp")
                if (tempSlideTmp.exists()) tempSlideTmp.delete()
            }

            AppLogger.i(
                "SYNC",
                "Removed offline media for Chapter $chapNum: ${chapter.title} (${deletedBytes} bytes freed)"
            )
            refreshDownloadedState()
            onComplete?.invoke()
        }
    }

    /**
     * Removes only the MediaResolver directory of each chapter in the part and cancels nothing.
     * Byte totals come from the rescan afterwards.
     */
    fun deletePartMedia(partNumber: Int) {
        scope.launch {
            val slug = bookSlug
            val partChapters = bookRepository.getChaptersForPart(partNumber)
            partChapters.forEach { chapter ->
                val bookDir = MediaResolver.getStorageDirectory(context, slug, chapter.chapterNumber)
                if (bookDir.exists()) {
                    bookDir.deleteRecursively()
                }
            }
            refreshDownloadedState()
        }
    }

    /**
     * Returns true when a usable file ends up at the target path; on failure it logs and returns
     * false rather than throwing. Data is streamed to a .tmp file beside the target and renamed
     * into place only once it is complete.
     */
    private suspend fun downloadArtifact(
        bookSlug: String,
        chapterNumber: Int,
        artifact: Artifact,
        onProgress: (Long, Long) -> Unit
    ): Boolean = withContext(Dispatchers.IO) {
        val bookDir = MediaResolver.getStorageDirectory(context, bookSlug, chapterNumber)
        // With no filename on the artifact, a name is built from the chapter number and the
        // artifact id.
        val filename = artifact.filename ?: "ch_${chapterNumber}_${artifact.id}.mp3"
        val targetFile = File(bookDir, filename)

        // The filename can contain path segments, so the resolved file is required to stay inside
        // the chapter directory.
        if (!isInsideDirectory(bookDir, targetFile)) {
            AppLogger.e("SYNC", "Artifact filename resolves outside storage directory: $filename")
            return@withContext false
        }

        // Any existing file over 1024 bytes is treated as complete and reported as fully
        // downloaded without contacting the server.
        if (targetFile.exists() && targetFile.length() > 1024) {
            AppLogger.d("SYNC", "Artifact already exists locally: $filename (${targetFile.length()} bytes)")
            onProgress(targetFile.length(), targetFile.length())
            return@withContext true
        }

        val urlString = MediaResolver.getRemoteDownloadUrl(artifact, bookSlug, chapterNumber)
        val tempFile = File(bookDir, "$filename.tmp")

        // Clears a partial file left over from an earlier, interrupted attempt.
        if (tempFile.exists()) {
            tempFile.delete()
        }

        var connection: HttpURLConnection? = null
        try {
            AppLogger.i("SYNC", "Downloading ${artifact.title} (Ch $chapterNumber) from $urlString")
            var currentUrl = urlString

            // Follow redirects manually
            var redirectCount = 0
            val maxRedirects = 3
            var responseCode: Int

            // At most three Location hops are followed. A 3xx response without a Location header
            // leaves the loop and fails the 2xx check below.
            while (redirectCount < maxRedirects) {
                val url = URL(currentUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 30000
                connection.readTimeout = 60000
                connection.setRequestProperty("User-Agent", "BetterNotebookLM-Android/1.0")
                connection.instanceFollowRedirects = true

                responseCode = connection.responseCode
                if (responseCode in 301..308) {
                    val newUrl = connection.getHeaderField("Location")
                    if (newUrl != null && newUrl.isNotEmpty()) {
                        currentUrl = newUrl
                        connection.disconnect()
                        redirectCount++
                        continue
                    }
                }
                break
            }

            // The status is taken from the last connection the loop opened, which is the one whose
            // body is read.
            responseCode = connection?.responseCode ?: -1

            if (responseCode !in 200..299) {
                val httpMsg = connection?.responseMessage ?: "Unknown"
                val errorMsg = "HTTP $responseCode: $httpMsg"
                AppLogger.e("SYNC", "Download failed for ${artifact.title}: $errorMsg ($urlString)")
                return@withContext false
            }

            // contentLengthLong is -1 when the server sends no length, so the final-chunk progress
            // test below never matches and the chapter's callback ignores the value.
            val totalLength = connection!!.contentLengthLong
            var downloaded = 0L
            // Starting at 0 makes the first chunk always report. After that, reports are limited
            // to one per 120 ms, plus one when the final byte of a known length arrives.
            var lastProgressTime = 0L

            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(32768)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        // Checked once per 32 KiB read. A cancelled download deletes its partial
                        // file, so it is never mistaken for a complete one.
                        if (!isActive) {
                            AppLogger.w("SYNC", "Download cancelled: ${artifact.title}")
                            tempFile.delete()
                            return@withContext false
                        }
                        output.write(buffer, 0, bytesRead)
                        downloaded += bytesRead
                        val now = System.currentTimeMillis()
                        if (now - lastProgressTime > 120 || downloaded == totalLength) {
                            onProgress(downloaded, totalLength)
                            lastProgressTime = now
                        }
                    }
                    output.flush()
                }
            }

            // The same 1024-byte floor used for existing files decides whether the download counts
            // as valid.
            if (tempFile.exists() && tempFile.length() > 1024) {
                // Rename temp to target
                if (targetFile.exists()) targetFile.delete()
                // renameTo can fail, for example across file systems, so a copy followed by
                // deleting the temp file is tried instead.
                if (!tempFile.renameTo(targetFile)) {
                    AppLogger.w("SYNC", "renameTo failed, using copyTo fallback: ${targetFile.name}")
                    try {
                        tempFile.copyTo(targetFile, overwrite = true)
                        tempFile.delete()
                    } catch (e: Exception) {
                        AppLogger.e("SYNC", "copyTo failed: ${e.message}", e)
                        return@withContext false
                    }
                }
                AppLogger.i(
                    "SYNC",
                    "Downloaded successfully: ${artifact.title} (${targetFile.length() / 1024 / 1024} MB)"
                )
                true
            } else {
                AppLogger.e("SYNC", "Temp file corrupt or too small: ${tempFile.length()} bytes")
                tempFile.delete()
                false
            }

        } catch (e: Exception) {
            AppLogger.e("SYNC", "Exception downloading ${artifact.title}: ${e.message}", e)
            // Any exception, including a bad URL, leaves no temp file behind and reports failure.
            if (tempFile.exists()) tempFile.delete()
            false
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The appended separator stops "/a/b"
     * from matching a file in "/a/bc". Any error while resolving paths counts as outside.
     */
    private fun isInsideDirectory(dir: File, file: File): Boolean = try {
        val dirPath = dir.canonicalPath.trimEnd(File.separatorChar) + File.separator
        file.canonicalPath.startsWith(dirPath)
    } catch (e: Exception) {
        false
    }

    // State updaters. Chapters and parts sync on several IO threads at once; each read-copy-write
    // of a map runs alone, so one thread's entry is not lost to another's copy. A job that has been
    // cancelled writes nothing, so a cancel's own state stays.
    @Synchronized
    private fun CoroutineScope.updateChapterProgress(
        chapterNumber: Int,
        isSyncing: Boolean,
        progress: Float = 0f,
        currentArtifactName: String = "",
        bytesDownloaded: Long = 0L,
        totalBytes: Long = 0L,
        error: String? = null
    ) {
        if (!isActive) return
        val current = _chapterProgress.value.toMutableMap()
        // Every field is replaced, so any argument left out resets to its default. Callers pass
        // the byte counts again each time they want them shown.
        current[chapterNumber] = ChapterSyncProgress(
            chapterNumber = chapterNumber,
            isSyncing = isSyncing,
            progress = progress,
            currentArtifactName = currentArtifactName,
            bytesDownloaded = bytesDownloaded,
            totalBytes = totalBytes,
            error = error
        )
        _chapterProgress.value = current
    }

    @Synchronized
    private fun CoroutineScope.updatePartProgress(
        partNumber: Int,
        isSyncing: Boolean,
        completedChapters: Int = 0,
        totalChapters: Int = 0,
        overallProgress: Float = 0f,
        currentChapterNumber: Int = 0,
        error: String? = null
    ) {
        if (!isActive) return
        val current = _partProgress.value.toMutableMap()
        // As with chapters, the whole entry is rebuilt, so omitted counts fall back to 0 and
        // currentChapterNumber to 0 when none is given.
        current[partNumber] = PartSyncProgress(
            partNumber = partNumber,
            isSyncing = isSyncing,
            completedChapters = completedChapters,
            totalChapters = totalChapters,
            overallProgress = overallProgress,
            currentChapterNumber = currentChapterNumber,
            error = error
        )
        _partProgress.value = current
    }
}
