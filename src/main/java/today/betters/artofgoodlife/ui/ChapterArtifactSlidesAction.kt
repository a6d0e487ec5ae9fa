/*
 * Binds one chapter to the slides callback, so a handler that receives only the artifact still
 * reports both.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

internal class ChapterArtifactSlidesAction(
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val chapter: Chapter
) : (Artifact) -> Unit {
    override fun invoke(art: Artifact) {
        onOpenSlides(chapter, art)
    }
}
