package today.betters.artofgoodlife.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists playback positions (audio & video) to SharedPreferences so users can
 * resume exactly where they left off across app restarts.
 *
 * Key scheme: "pos_<artifactId>" → Long (milliseconds)
 *             "last_playback"    → JSON [PlaybackRecord] of the most-recently-paused item
 */
class PlaybackRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
    private val gson = Gson()

    // One-shot fix for old bogus defaults that marked chapters 1-8 as
    // completed. Runs exactly once per device.
    init {
        val fixedKey = "scrum_bogus_defaults_fixed_v1"
        if (!prefs.getBoolean(fixedKey, false)) {
            val current = prefs.getStringSet("completed_chapters", null)
            // Bogus signature: exactly {"1",...,"8"} — only that set is
            // cleared; a user's own chapters within 1-8, such as {"1","3"}, stay.
            val bogus = (1..8).map { it.toString() }.toSet()
            if (current == bogus) {
                prefs.edit().putStringSet("completed_chapters", emptySet()).apply()
            }
            // The flag is written whether or not anything was cleared, so a set of chapters 1-8
            // completed later is never wiped by this block.
            prefs.edit().putBoolean(fixedKey, true).apply()
        }
    }

    // Reactive state flows — updated synchronously on every write.
    private val _lastPlaybackFlow = MutableStateFlow(getLastPlayback())
    /**
     * The flows below are seeded from prefs at construction, after the init block above has run,
     * so they start from the cleaned-up chapter set.
     */
    val lastPlaybackFlow: StateFlow<PlaybackRecord?> = _lastPlaybackFlow.asStateFlow()

    private val _completedChaptersFlow = MutableStateFlow(getCompletedChapters())
    val completedChaptersFlow: StateFlow<Set<Int>> = _completedChaptersFlow.asStateFlow()

    private val _completedMeditationsFlow = MutableStateFlow(getCompletedMeditations())
    val completedMeditationsFlow: StateFlow<Set<Int>> = _completedMeditationsFlow.asStateFlow()

    private val _bookmarkedChapterFlow = MutableStateFlow(getBookmarkedChapter())
    val bookmarkedChapterFlow: StateFlow<Int?> = _bookmarkedChapterFlow.asStateFlow()

    /**
     * Persists the "Hide completed" filter across sessions.
     */
    private val _hideCompletedFlow = MutableStateFlow(getHideCompleted())
    val hideCompletedFlow: StateFlow<Boolean> = _hideCompletedFlow.asStateFlow()

    // ── Save / restore ─────────────────────────────────────────────────────

    /**
     * Save the playback position for an artifact.
     * @param positionMs  current position
     * @param durationMs  total duration (0 if unknown / streaming)
     */
    fun savePosition(
        artifactId: String,
        chapterNumber: Int,
        title: String,
        mediaType: String,
        positionMs: Long,
        durationMs: Long
    ) {
        // Only nonsense values (negative position) are rejected; a position
        // of 0 is still saved.
        if (positionMs < 0) return
        val record = PlaybackRecord(
            artifactId = artifactId,
            chapterNumber = chapterNumber,
            title = title,
            mediaType = mediaType,
            positionMs = positionMs,
            durationMs = durationMs,
            timestamp = System.currentTimeMillis()
        )
        // Position and duration go under separate "pos_" and "dur_" keys so each artifact can
        // resume on its own, while "last_playback" only holds the latest one.
        prefs.edit()
            .putLong("pos_$artifactId", positionMs)
            .putLong("dur_$artifactId", durationMs)
            .putString("last_playback", gson.toJson(record))
            .apply()
        // The flow is set right away; apply() writes to disk asynchronously, and getters read the
        // in-memory prefs, which are already updated.
        _lastPlaybackFlow.value = record
    }

    /**
     * Save the slide-deck position (stored as "position" = page index,
     * "duration" = total pages).
     */
    fun saveSlidePosition(
        artifactId: String,
        chapterNumber: Int,
        title: String,
        pageIndex: Int,
        totalPages: Int
    ) {
        // A page index of 0 is kept; only negative indexes are dropped.
        if (pageIndex < 0) return
        val record = PlaybackRecord(
            artifactId = artifactId,
            chapterNumber = chapterNumber,
            title = title,
            mediaType = "SLIDE_DECK",
            positionMs = pageIndex.toLong(),
            durationMs = totalPages.toLong(),
            timestamp = System.currentTimeMillis()
        )
        // Slides use their own Int keys, so getPosition and getDuration return 0 for slide decks.
        prefs.edit()
            .putInt("slide_page_$artifactId", pageIndex)
            .putInt("slide_total_$artifactId", totalPages)
            .putString("last_playback", gson.toJson(record))
            .apply()
        _lastPlaybackFlow.value = record
    }

    fun getSlidePosition(artifactId: String): Int =
        prefs.getInt("slide_page_$artifactId", 0)

    fun getPosition(artifactId: String): Long =
        prefs.getLong("pos_$artifactId", 0L)

    fun getDuration(artifactId: String): Long =
        prefs.getLong("dur_$artifactId", 0L)

    fun getLastPlayback(): PlaybackRecord? {
        val json = prefs.getString("last_playback", null) ?: return null
        // Unreadable JSON gives null instead of throwing, and the flow above is seeded by this
        // method.
        return try { gson.fromJson(json, PlaybackRecord::class.java) } catch (_: Exception) { null }
    }

    // ── Completed chapters ─────────────────────────────────────────────────

    fun getCompletedChapters(): Set<Int> {
        // Entries that don't parse as integers are dropped silently.
        return prefs.getStringSet("completed_chapters", null)
            ?.mapNotNull { it.toIntOrNull() }
            ?.toSet()
            ?: emptySet()
    }

    /**
     * Wipe all locally-persisted user progress — completed chapters,
     * completed meditations and bookmark. Leaves positions and settings
     * (volume boost, filter toggle) untouched.
     */
    fun clearAllProgress() {
        prefs.edit()
            .putStringSet("completed_chapters", emptySet())
            .putStringSet("completed_meditations", emptySet())
            .remove("bookmarked_chapter")
            .remove("bookmark_updated_at")
            // Per-artifact positions (`pos_`, `dur_`) and `last_playback`
            // are kept.
            .apply()
        // The flows are reset by hand because nothing here re-reads prefs after a write.
        _completedChaptersFlow.value = emptySet()
        _completedMeditationsFlow.value = emptySet()
        _bookmarkedChapterFlow.value = null
    }

    fun setChapterCompleted(chapterNumber: Int, completed: Boolean) {
        // This is a read-modify-write on prefs with no locking, and the flow is set to this same
        // mutable set instance.
        val current = getCompletedChapters().toMutableSet()
        if (completed) current.add(chapterNumber) else current.remove(chapterNumber)
        prefs.edit()
            .putStringSet("completed_chapters", current.map { it.toString() }.toSet())
            .apply()
        _completedChaptersFlow.value = current
    }

    /** Toggles the completed status of a chapter. */
    fun toggleChapterCompleted(chapterNumber: Int) {
        // Reads prefs again instead of the flow; the two match because every write also sets the
        // flow.
        val isCompleted = getCompletedChapters().contains(chapterNumber)
        setChapterCompleted(chapterNumber, !isCompleted)
    }

    // ── Completed meditations ─────────────────────────────────────────────

    /**
     * Returns the numbers of the meditations marked as completed.
     */
    fun getCompletedMeditations(): Set<Int> {
        return prefs.getStringSet("completed_meditations", null)
            ?.mapNotNull { it.toIntOrNull() }
            ?.toSet()
            ?: emptySet()
    }

    /**
     * The parameter holds a meditation number even though it is named chapterNumber; it goes into
     * the meditations set.
     */
    fun setMeditationCompleted(chapterNumber: Int, completed: Boolean) {
        val current = getCompletedMeditations().toMutableSet()
        if (completed) current.add(chapterNumber) else current.remove(chapterNumber)
        prefs.edit()
            .putStringSet("completed_meditations", current.map { it.toString() }.toSet())
            .apply()
        _completedMeditationsFlow.value = current
    }

    /** Toggles the completed status of a Meditation. */
    fun toggleMeditationCompleted(chapterNumber: Int) {
        val isCompleted = getCompletedMeditations().contains(chapterNumber)
        setMeditationCompleted(chapterNumber, !isCompleted)
    }

    // ── Bookmarked chapter ─────────────────────────────────────────────────

    /**
     * Returns the chapter number the user has explicitly bookmarked for this
     * device, or null if no bookmark has been set. Stored on
     * [prefs] under key "bookmarked_chapter".
     */
    fun getBookmarkedChapter(): Int? {
        // The -1 default and the > 0 test make chapter numbers 0 and below unrepresentable as a
        // bookmark.
        val n = prefs.getInt("bookmarked_chapter", -1)
        return if (n > 0) n else null
    }

    /**
     * Last-written timestamp for the bookmark (ms epoch), 0 if never set.
     * Used by mergeRemoteProgress to decide whether the remote bookmark
     * should override the local one.
     */
    fun getBookmarkUpdatedAt(): Long =
        prefs.getLong("bookmark_updated_at", 0L)

    /**
     * Sets (or clears) the bookmarked chapter. Passing null removes it.
     * Fires the [bookmarkedChapterFlow] so UI reacts.
     */
    fun setBookmarkedChapter(chapterNumber: Int?, updatedAt: Long = System.currentTimeMillis()) {
        // Zero and negative numbers are treated like null and clear the bookmark, because
        // getBookmarkedChapter reads any value below 1 as "none".
        if (chapterNumber != null && chapterNumber > 0) {
            prefs.edit()
                .putInt("bookmarked_chapter", chapterNumber)
                .putLong("bookmark_updated_at", updatedAt)
                .apply()
        } else {
            // The timestamp is still written on a clear, so a later merge sees the local clear as
            // recent and an older remote bookmark can't bring it back.
            prefs.edit()
                .remove("bookmarked_chapter")
                .putLong("bookmark_updated_at", updatedAt)
                .apply()
        }
        // A non-positive argument is published to the flow as-is, while prefs store no bookmark,
        // so the flow can differ from getBookmarkedChapter until the next read.
        _bookmarkedChapterFlow.value = chapterNumber
    }

    /** Toggles bookmark to this chapter — if already bookmarked, clears it. */
    fun toggleBookmarkedChapter(chapterNumber: Int) {
        val current = getBookmarkedChapter()
        if (current == chapterNumber) setBookmarkedChapter(null)
        else setBookmarkedChapter(chapterNumber)
    }

    // ── Server-sync ────────────────────────────────────────────────────────

    /**
     * Merges remote progress into the local SharedPreferences state. Union
     * merge for completed sets — nothing local or remote is lost. Bookmark
     * uses a LATEST-WINS rule: the remote bookmark only overrides local if
     * its timestamp is not older than the local one.
     *
     * Fires the relevant StateFlows so the UI picks up remote state.
     * Returns true if anything changed.
     */
    fun mergeRemoteProgress(
        remoteCompletedChapters: Set<Int>,
        remoteCompletedMeditations: Set<Int>,
        remoteBookmarkedChapter: Int?,
        remoteHideCompleted: Boolean? = null,
        remoteTimestamp: Long = 0L
    ): Boolean {
        var changed = false
        // Union the completed sets.
        val localChapters = getCompletedChapters()
        // Union only: a chapter completed on either side stays completed, so a remote merge can
        // never un-complete anything. For example, local {1, 3} and remote {3, 5} give {1, 3, 5}.
        val mergedChapters = (localChapters + remoteCompletedChapters).toSet()
        // Set equality skips the write and the flow update when remote adds nothing new.
        if (mergedChapters != localChapters) {
            prefs.edit()
                .putStringSet(
                    "completed_chapters",
                    mergedChapters.map { it.toString() }.toSet()
                )
                .apply()
            _completedChaptersFlow.value = mergedChapters
            changed = true
        }
        val localMeds = getCompletedMeditations()
        val mergedMeds = (localMeds + remoteCompletedMeditations).toSet()
        if (mergedMeds != localMeds) {
            prefs.edit()
                .putStringSet(
                    "completed_meditations",
                    mergedMeds.map { it.toString() }.toSet()
                )
                .apply()
            _completedMeditationsFlow.value = mergedMeds
            changed = true
        }

        // Bookmark merge — latest-wins by timestamp. Accept the remote one
        // if remoteTimestamp >= local bookmark_updated_at; using >= (not >)
        // makes a tie (e.g. both zero) resolve in the remote's favour.
        val localBookmarkAt = getBookmarkUpdatedAt()
        val currentBookmark = getBookmarkedChapter()
        // Both conditions must hold: the remote value must be at least as recent and actually
        // differ. When they are equal nothing is written, so the local timestamp stays older than
        // the remote one.
        if (remoteTimestamp >= localBookmarkAt && remoteBookmarkedChapter != currentBookmark) {
            // A remote value of null, zero or below is treated as "no bookmark" and clears the
            // local one, matching setBookmarkedChapter.
            if (remoteBookmarkedChapter != null && remoteBookmarkedChapter > 0) {
                prefs.edit()
                    .putInt("bookmarked_chapter", remoteBookmarkedChapter)
                    .putLong("bookmark_updated_at", remoteTimestamp)
                    .apply()
                _bookmarkedChapterFlow.value = remoteBookmarkedChapter
            } else {
                prefs.edit()
                    .remove("bookmarked_chapter")
                    .putLong("bookmark_updated_at", remoteTimestamp)
                    .apply()
                _bookmarkedChapterFlow.value = null
            }
            changed = true
        }

        // A null value means the remote sent no filter preference, so the local one is left alone.
        if (remoteHideCompleted != null &&
            remoteHideCompleted != getHideCompleted()
        ) {
            // setHideCompleted also updates its flow, unlike the bookmark branch, which writes
            // prefs and flow by hand.
            setHideCompleted(remoteHideCompleted)
            changed = true
        }

        return changed
    }

    // ── Hide-completed filter ─────────────────────────────────────────────

    /**
     * Whether the user has toggled "Hide completed" on. Default false.
     */
    fun getHideCompleted(): Boolean =
        prefs.getBoolean("hide_completed", false)

    fun setHideCompleted(hide: Boolean) {
        prefs.edit().putBoolean("hide_completed", hide).apply()
        _hideCompletedFlow.value = hide
    }

    fun toggleHideCompleted() {
        setHideCompleted(!getHideCompleted())
    }

    // ── Audio Volume Boost ─────────────────────────────────────────────────

    /**
     * Returns the stored volume multiplier. 1.0f represents a standard 100%
     * volume and is the default.
     */
    fun getVolumeBoost(): Float = prefs.getFloat("volume_boost", 1.0f)

    /**
     * Stores a new volume multiplier.
     */
    fun setVolumeBoost(factor: Float) {
        // The factor is stored as given, with no range check.
        prefs.edit().putFloat("volume_boost", factor).apply()
    }
}
