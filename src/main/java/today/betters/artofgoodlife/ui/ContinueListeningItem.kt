/*
 * Renders the resume card as a lazy list item. On click it resolves the stored playback record
 * back to a current chapter and artifact, then routes it to the video, slides or audio callback
 * based on the artifact's type string.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRecord

internal class ContinueListeningItem(
    private val lastPlayback: PlaybackRecord,
    private val chapters: List<Chapter>,
    private val onPlayVideo: (Chapter, Artifact) -> Unit,
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ContinueListeningCard(
            lastPlayback,
            onClick = onClick@{
                // Matching is by chapter number, then by artifact id. If either is missing from
                // the current lists, the click does nothing; if there are duplicates, the first
                // match wins.
                val chapter = chapters.firstOrNull { it.chapterNumber == lastPlayback.chapterNumber }
                    ?: return@onClick
                val artifact = chapter.artifacts.firstOrNull { it.id == lastPlayback.artifactId }
                    ?: return@onClick
                when {
                    (artifact.type == "VIDEO") -> onPlayVideo(chapter, artifact)
                    (artifact.type == "SLIDE_DECK") -> onOpenSlides(chapter, artifact)
                    else -> onPlayAudio(chapter, artifact)
                }
            },
        )
    }
}
