/*
 * Gson-mapped record for one item; annotations fix its JSON keys, and the last three fields are
 * nullable, defaulting to null when built in Kotlin.
 */
package today.betters.artofgoodlife.data

import com.google.gson.annotations.SerializedName

data class Artifact(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
    @SerializedName("remote_url") val remoteUrl: String? = null,
    @SerializedName("asset_path") val assetPath: String? = null,
    @SerializedName("filename") val filename: String? = null
)
