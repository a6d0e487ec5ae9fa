/*
 * Gson-mapped book metadata; parts defaults to an empty list, and totalChapters is stored as
 * given, not counted from any list.
 */
package today.betters.artofgoodlife.data

import com.google.gson.annotations.SerializedName

data class BookInfo(
    @SerializedName("book_id") val bookId: String,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("author") val author: String,
    @SerializedName("total_chapters") val totalChapters: Int,
    @SerializedName("parts") val parts: List<BookPart> = emptyList()
)
