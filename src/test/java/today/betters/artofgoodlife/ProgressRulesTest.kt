/*
 * Unit-checks PlaybackRepository and the book repository without any UI. A merge of remote
 * progress unites the completed sets and resolves the bookmark and the hide setting by timestamp.
 * mergeRemoteProgress returns whether anything changed. A one-time cleanup runs when a
 * PlaybackRepository is created. Parts, search and artifact lookup are read from the book's data.
 */
package today.betters.artofgoodlife

import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.data.PlaybackRepository

@RunWith(AndroidJUnit4::class)
class ProgressRulesTest {
    /**
     * A getter, so each use reads the current test application's repository.
     */
    private val progress get() = app.playbackRepository

    @Test
    fun aMergeUnitesTheSetsAndKeepsTheNewerBookmark() {
        progress.setChapterCompleted(1, true)
        progress.setBookmarkedChapter(2, updatedAt = 5_000)
        // The remote bookmark of 3 at 4000 is older than the local 5000, so chapter 2 stays
        // bookmarked. The sets still gain 3 and 4, so the call reports a change.
        assertTrue(progress.mergeRemoteProgress(setOf(3), setOf(4), remoteBookmarkedChapter = 3, remoteTimestamp = 4_000))
        assertEquals(setOf(1, 3), progress.getCompletedChapters())
        assertEquals(setOf(4), progress.getCompletedMeditations())
        assertEquals(2, progress.getBookmarkedChapter())

        // a newer remote clear wins; nothing new means no change, and no hide setting keeps the local one
        progress.setHideCompleted(true)
        // A null bookmark at 6000 is newer than 5000, so it clears the local bookmark.
        assertTrue(progress.mergeRemoteProgress(setOf(1), emptySet(), remoteBookmarkedChapter = null, remoteTimestamp = 6_000))
        assertNull(progress.getBookmarkedChapter())
        // Everything remote is already held locally and the bookmark is already null, so this
        // reports false. A null remoteHideCompleted leaves the local true in place.
        assertFalse(progress.mergeRemoteProgress(setOf(3), setOf(4), remoteBookmarkedChapter = null, remoteHideCompleted = null, remoteTimestamp = 7_000))
        assertTrue(progress.getHideCompleted())
    }

    @Test
    fun theOneTimeCleanupClearsOnlyTheOldDefaultOfAllEightChapters() {
        val prefs = app.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
        // Removing the flag key makes the next PlaybackRepository run its cleanup again. A set of
        // {1, 3} survives it.
        prefs.edit().putStringSet("completed_chapters", setOf("1", "3")).remove("scrum_bogus_defaults_fixed_v1").commit()
        assertEquals(setOf(1, 3), PlaybackRepository(app).getCompletedChapters())
        // Only a set holding every chapter from 1 to 8 is cleared.
        prefs.edit().putStringSet("completed_chapters", (1..8).map { "$it" }.toSet()).remove("scrum_bogus_defaults_fixed_v1").commit()
        assertEquals(emptySet<Int>(), PlaybackRepository(app).getCompletedChapters())
    }

    @Test
    fun partsAndSearchFollowTheBooksData() {
        val book = app.bookRepository
        // Part 1 has chapters 1 and 2, part 3 only chapter 4, and an unknown part 9 has none.
        assertEquals(listOf(1, 2), book.getChaptersForPart(1).map { it.chapterNumber })
        assertEquals(listOf(4), book.getChaptersForPart(3).map { it.chapterNumber })
        assertEquals(emptyList<Int>(), book.getChaptersForPart(9).map { it.chapterNumber })
        // The padded, upper-case query still finds chapter 3.
        assertEquals(listOf(3), book.searchChapters(" BIAS LINE three ").map { it.chapterNumber })
        assertEquals(listOf(4), book.searchChapters("4").map { it.chapterNumber })
        // An empty query filtered by "MEDITATION" gives chapters 1 to 3, matching the three
        // meditations counted in the header.
        assertEquals(listOf(1, 2, 3), book.searchChapters("", "MEDITATION").map { it.chapterNumber })
        assertEquals(listOf("ch2_video"), listOfNotNull(book.findArtifact("ch2_video")?.second?.id))
    }
}
