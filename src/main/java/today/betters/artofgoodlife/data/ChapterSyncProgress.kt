/*
 * Immutable snapshot of one chapter's sync state: progress, byte counts, current artifact and
 * error.
 */
package today.betters.artofgoodlife.data

data class ChapterSyncProgress(
    val chapterNumber: Int,
    val isSyncing: Boolean = false,
    val progress: Float = 0f,
    val currentArtifactName: String = "",
    val bytesDownloaded: Long = 0,
    val totalBytes: Long = 0,
    val error: String? = null
)
