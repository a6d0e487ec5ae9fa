/*
 * Binds one chapter to the audio callback, so a handler that receives only the artifact still
 * reports both.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

internal class ChapterArtifactAudioAction(
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
    private val chapter: Chapter
) : (Artifact) -> Unit {
    override fun invoke(art: Artifact) {
        onPlayAudio(chapter, art)
    }
}
