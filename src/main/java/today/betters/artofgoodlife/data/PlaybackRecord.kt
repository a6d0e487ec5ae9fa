package today.betters.artofgoodlife.data

/**
 * Model for tracking media playback sessions.
 */
data class PlaybackRecord(
    val artifactId: String,
    val chapterNumber: Int,
    val title: String,
    val mediaType: String,
    val positionMs: Long,
    val durationMs: Long,
    val timestamp: Long = System.currentTimeMillis()
)
