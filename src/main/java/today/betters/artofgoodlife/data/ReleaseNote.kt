package today.betters.artofgoodlife.data

/** A release-notes entry. */
data class ReleaseNote(
    val version: String,
    val releaseDate: String,
    val title: String,
    val highlights: List<String>,
    val tags: List<String>
)
