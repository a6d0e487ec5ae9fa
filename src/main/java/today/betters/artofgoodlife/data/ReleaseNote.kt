package today.betters.artofgoodlife.data

/** A release-notes entry. */
data class ReleaseNote(
    val version: String,
    val date: String,
    val title: String,
    val changes: List<String>,
    val tags: List<String>
)
