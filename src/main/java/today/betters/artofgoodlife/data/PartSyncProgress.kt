package today.betters.artofgoodlife.data

/**
 * Tracking progress of an ongoing part sync operation.
 */
data class PartSyncProgress(
    val partNumber: Int,
    val isSyncing: Boolean = false,
    val completedChapters: Int = 0,
    val totalChapters: Int = 0,
    val overallProgress: Float = 0f,
    val currentChapterNumber: Int = 0,
    val error: String? = null
)
