/*
 * Gson-mapped book: its info and chapter list, plus a flag that defaults to true.
 */
package today.betters.artofgoodlife.data

import com.google.gson.annotations.SerializedName

data class BookData(
    @SerializedName("book_info") val bookInfo: BookInfo,
    @SerializedName("chapters") val chapters: List<Chapter>,
    @SerializedName("is_offline_bundled") val isOfflineBundled: Boolean = true
)
