/*
 * Checks two media rules in MediaResolver and MediaSyncManager. A chapter's media resolves to a
 * local file only when one of more than 1024 bytes is stored. Otherwise it resolves to the
 * artifact's remoteUrl if one is set, or else to a CDN address built from the book id, the chapter
 * and the filename. A download whose filename would leave the chapter's folder is refused, and
 * nothing is written.
 */
package today.betters.artofgoodlife

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver

@RunWith(AndroidJUnit4::class)
class MediaRulesTest {
    private val debate = Artifact("ch1_debate", "AUDIO", "Audio Debate", "ch1_debate.wav", filename = "ch1_debate.wav")

    @Test
    fun aLocalFileWinsOverTheCdnOnlyWhenItIsLargerThan1024Bytes() {
        val cdn = "https://cdn.example/media/art-of-good-life/chapter_1/ch1_debate.wav"
        // With no remoteUrl and no file stored, the address follows the pattern
        // media/<book>/chapter_<n>/<filename>.
        assertEquals(cdn, MediaResolver.resolveUri(app, 1, debate, "art-of-good-life").toString())
        val remote = debate.copy(remoteUrl = "https://elsewhere.example/a.wav")
        assertEquals("https://elsewhere.example/a.wav", MediaResolver.resolveUri(app, 1, remote, "art-of-good-life").toString())

        val local = File(MediaResolver.getStorageDirectory(app, "art-of-good-life", 1), "ch1_debate.wav")
        // A file of exactly 1024 bytes does not count as a local copy, so the CDN address still
        // wins.
        local.writeBytes(ByteArray(1024))
        assertEquals(cdn, MediaResolver.resolveUri(app, 1, debate, "art-of-good-life").toString())
        local.writeBytes(ByteArray(1025))
        // At 1025 bytes the local file wins even over the artifact that carries its own remoteUrl.
        assertEquals(Uri.fromFile(local), MediaResolver.resolveUri(app, 1, remote, "art-of-good-life"))
    }

    @Test
    fun aDownloadIsRefusedWhenItsNameLeavesTheChapterFolder() {
        // With "../" the name would resolve beside chapter_9 instead of inside it.
        val escaping = Chapter(9, "Escaping", artifacts = listOf(debate.copy(filename = "../ch1_debate.wav")))
        var result: Boolean? = null
        app.mediaSyncManager.syncChapter(escaping) { result = it }
        // The callback arrives only while the main looper runs, so the looper is advanced until it
        // has fired.
        idleUntil { result != null }
        assertFalse(result!!)
        assertEquals("Download incomplete", app.mediaSyncManager.chapterProgress.value[9]?.error)
        // isNullOrEmpty covers both cases: a folder that was never created (listFiles gives null)
        // and one left empty.
        assertTrue(MediaResolver.getStorageDirectory(app, "art-of-good-life", 9).listFiles().isNullOrEmpty())
    }
}
