/*
 * Loads the book content from the bundled data.json asset with Gson, keeps it in memory, and
 * answers chapter, part, artifact and search queries from that copy. The constructor triggers the
 * load, and every public method reaches the data through loadData, which returns the stored
 * BookData after the first successful or failed attempt. If reading or parsing throws, a fallback
 * with book info and no chapters is stored instead, so later calls do not retry and the queries
 * return empty lists or null.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import com.google.gson.Gson
import java.io.InputStreamReader

class BookRepository(private val context: Context) {
    private var cachedData: BookData? = null
    private val gson = Gson()

    init {
        loadData()
    }

    private fun loadData(): BookData {
        // Returning the stored value means the asset is read and parsed at most once per
        // repository instance.
        if (cachedData != null) return cachedData!!
        
        try {
            context.assets.open("data.json").use { inputStream ->
                InputStreamReader(inputStream).use { reader ->
                    val data = gson.fromJson(reader, BookData::class.java)
                    cachedData = data
                    // This return leaves loadData from inside both use blocks, and use still
                    // closes the reader and the stream.
                    return data
                }
            }
        } catch (e: Exception) {
            // A missing asset and malformed JSON both end up here.
            e.printStackTrace()
            // Fallback in-memory structure if loading fails
            val fallback = BookData(
                bookInfo = BookInfo("art-of-good-life", "The Art of the Good Life", "52 Shortcuts", "Rolf Dobelli", 52),
                chapters = emptyList()
            )
            cachedData = fallback
            return fallback
        }
    }

    fun getBookData(): BookData {
        return loadData()
    }

    fun getChapters(): List<Chapter> {
        return loadData().chapters
    }

    fun getChapter(chapterNumber: Int): Chapter? {
        return getChapters().find { it.chapterNumber == chapterNumber }
    }

    fun getChaptersForPart(partNumber: Int): List<Chapter> {
        val data = getBookData()
        val chapters = data.chapters
        
        // Try filtering by chapter.part attribute
        val filteredByPartAttr = chapters.filter { it.part == partNumber }
        // Chapters tagged with the requested part take priority over any range mapping.
        if (filteredByPartAttr.isNotEmpty()) {
            return filteredByPartAttr
        }

        // Try mapping based on Book parts range
        val partInfo = data.bookInfo.parts.find { it.part == partNumber }
        if (partInfo != null) {
            // A startChapter of zero or less falls back to startWeek, so startChapter 0 with
            // startWeek 18 gives a start of 18.
            val start = if (partInfo.startChapter > 0) partInfo.startChapter else partInfo.startWeek
            val end = if (partInfo.endChapter > 0) partInfo.endChapter else partInfo.endWeek
            // The range is inclusive at both ends, so 18..35 covers 18 chapters.
            return chapters.filter { it.chapterNumber in start..end || it.part == partNumber }
        }

        // Fallback default partition ranges
        return when (partNumber) {
            // These fixed ranges cover chapters 1 to 52 and are used only when no chapter is
            // tagged with the part and bookInfo has no entry for it.
            1 -> chapters.filter { it.chapterNumber in 1..17 || it.part == 1 }
            2 -> chapters.filter { it.chapterNumber in 18..35 || it.part == 2 }
            3 -> chapters.filter { it.chapterNumber in 36..52 || it.part == 3 }
            else -> emptyList()
        }
    }

    fun findArtifact(artifactId: String): Pair<Chapter, Artifact>? {
        for (chapter in getChapters()) {
            // Chapters are searched in list order, so if the same artifact id appears in more than
            // one chapter, the earliest chapter is returned.
            val foundArtifact = chapter.artifacts.find { it.id == artifactId }
            if (foundArtifact != null) {
                return Pair(chapter, foundArtifact)
            }
        }
        return null
    }

    // Filters chapters by title / bias / chapter number and by media type
    fun searchChapters(query: String, filterType: String = "ALL"): List<Chapter> {
        val cleanQuery = query.trim().lowercase()
        return getChapters().filter { chapter ->
            val matchesQuery = if (cleanQuery.isEmpty()) {
                // A blank or whitespace-only query matches every chapter, leaving only the media
                // filter.
                true
            } else {
                chapter.title.lowercase().contains(cleanQuery) ||
                chapter.bias.lowercase().contains(cleanQuery) ||
                chapter.chapterNumber.toString() == cleanQuery
            }

            // Filter names are matched regardless of case, and "ALL" or any unknown name lets
            // every chapter through.
            val matchesFilter = when (filterType.uppercase()) {
                "AUDIO" -> chapter.audioDebate != null || chapter.audioDeepDive != null || chapter.guidedMeditation != null
                "VIDEO" -> chapter.videoExplainer != null
                "SLIDE_DECK" -> chapter.slideDeck != null
                "MEDITATION" -> chapter.guidedMeditation != null
                "AUDIO_DEBATE" -> chapter.audioDebate != null
                "AUDIO_DEEP_DIVE" -> chapter.audioDeepDive != null
                else -> true
            }

            matchesQuery && matchesFilter
        }
    }
}
