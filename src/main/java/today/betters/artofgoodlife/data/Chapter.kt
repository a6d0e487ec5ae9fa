package today.betters.artofgoodlife.data

import com.google.gson.annotations.SerializedName

data class Chapter(
    @SerializedName("chapter") val chapterNumber: Int,
    @SerializedName("title") val title: String,
    @SerializedName("bias") val bias: String = "",
    @SerializedName("part") val part: Int = 1,
    @SerializedName("part_title") val partTitle: String = "",
    @SerializedName("artifacts") val artifacts: List<Artifact> = emptyList()
) {
    // Helper property to return the audio debate artifact
    val audioDebate: Artifact?
        get() = artifacts.find { it.type == "AUDIO" && it.title.contains("Debate", ignoreCase = true) }

    // Helper property to return the audio deep dive artifact
    val audioDeepDive: Artifact?
        get() = artifacts.find { it.type == "AUDIO" && it.title.contains("Deep Dive", ignoreCase = true) }

    // Helper property to return the guided meditation artifact
    val guidedMeditation: Artifact?
        get() = artifacts.find { it.type == "MEDITATION" || it.title.contains("Guided Meditation", ignoreCase = true) }

    // Helper property to return the video explainer artifact
    val videoExplainer: Artifact?
        get() = artifacts.find { it.type == "VIDEO" }

    // Helper property to return the slide deck artifact
    val slideDeck: Artifact?
        get() = artifacts.find { it.type == "SLIDE_DECK" }
}
