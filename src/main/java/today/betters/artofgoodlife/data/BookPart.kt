/*
 * Gson-mapped book section with a week range and a chapter range; built in Kotlin without them,
 * both default to 1 through 52.
 */
package today.betters.artofgoodlife.data

import com.google.gson.annotations.SerializedName

data class BookPart(
    @SerializedName("part") val part: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String = "",
    @SerializedName("start_week") val startWeek: Int = 1,
    @SerializedName("end_week") val endWeek: Int = 52,
    @SerializedName("start_chapter") val startChapter: Int = 1,
    @SerializedName("end_chapter") val endChapter: Int = 52
)
