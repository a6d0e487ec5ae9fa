/*
 * Drives GoodLifeMediaService through a real MediaBrowser, covering the library root and its
 * tiles, a chapter's children, search, item lookup and playback by media ID. HostRule supplies the
 * running service and the app, and tests write state into its playbackRepository before browsing.
 * Pinned, recent and resume behaviour all come from that stored state. Every browser call returns
 * a ListenableFuture, which is awaited by idling until it is done. connect has to finish before
 * any test touches browser.
 */
package today.betters.artofgoodlife

import android.content.ComponentName
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionToken
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.common.util.concurrent.ListenableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.stubs.HostRule

@RunWith(AndroidJUnit4::class)
class CarBrowsingTest {
    @get:Rule
    val host = HostRule()

    private lateinit var browser: MediaBrowser
    /**
     * It starts at -1 so a test can tell that no search callback has arrived yet, since a real
     * count is 0 or more.
     */
    private var searchCount = -1

    /**
     * It waits with idleUntil until the future is done, so get then returns at once instead of
     * blocking the thread.
     */
    private fun <T> ListenableFuture<T>.await(): T {
        idleUntil { isDone }
        return get()
    }

    /**
     * Asks for the first page of up to 100 children and keeps only their media IDs, in the
     * service's order. value!! fails the test if the result carries no list.
     */
    private fun children(parentId: String): List<String> =
        browser.getChildren(parentId, 0, 100, null).await().value!!.map { it.mediaId }

    /** The item and position the session's own player starts at (playback here outruns the browser's view). */
    private fun startOf(start: () -> Unit): Pair<String, Long> {
        // single() requires exactly one session to be open in the service.
        val player = host.service.get().sessions.single().player
        var started: Pair<String, Long>? = null
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Records the position at the moment the item changes, before the browser's copy
                // of the player state catches up.
                started = mediaItem!!.mediaId to player.currentPosition
            }
        })
        start()
        idleUntil { started != null }
        return started!!
    }

    /**
     * The listener is set on the builder because search result counts reach the browser only
     * through it.
     */
    @Before
    fun connect() {
        val token = SessionToken(app, ComponentName(app, GoodLifeMediaService::class.java))
        browser = MediaBrowser.Builder(app, token).setListener(object : MediaBrowser.Listener {
            override fun onSearchResultChanged(browser: MediaBrowser, query: String, itemCount: Int, params: MediaLibraryService.LibraryParams?) {
                searchCount = itemCount
            }
        }).buildAsync().await()
    }

    @After
    fun release() {
        browser.release()
    }

    @Test
    fun theRootListsItsTilesWithPinnedAndRecentOnceTheyExist() {
        assertEquals("[ROOT]", browser.getLibraryRoot(null).await().value!!.mediaId)
        val tiles = listOf("[ALL_CHAPTERS]", "[VIDEOS]", "[DEBATES]", "[DEEP_DIVES]", "[MEDITATIONS]")
        assertEquals(tiles, children("[ROOT]"))

        // Pinned and recent appear in the root only once a bookmark and a saved position exist,
        // and they come before the five fixed tiles.
        app.playbackRepository.setBookmarkedChapter(2)
        app.playbackRepository.savePosition("ch3_debate", 3, "Chapter 3 debate", "AUDIO", 1000, 3000)
        assertEquals(listOf("[PINNED]", "[RECENT]") + tiles, children("[ROOT]"))
        assertEquals(listOf("ch2_debate", "ch2_deep_dive", "ch2_meditation", "ch2_video"), children("[PINNED]"))
        assertEquals(listOf("ch3_debate"), children("[RECENT]"))
        // (1..4) builds "[CHAPTER_1]" through "[CHAPTER_4]".
        assertEquals((1..4).map { "[CHAPTER_$it]" }, children("[ALL_CHAPTERS]"))
        assertEquals(listOf("ch1_video", "ch2_video", "ch3_video"), children("[VIDEOS]"))
        assertEquals(listOf("ch1_meditation", "ch2_meditation", "ch3_meditation"), children("[MEDITATIONS]"))
    }

    @Test
    fun aChaptersItemsASearchAndItemLookup() {
        // Chapter 4 has only a debate and a deep dive, which is why it is absent from the video
        // and meditation lists checked in the first test.
        assertEquals(listOf("ch4_debate", "ch4_deep_dive"), children("[CHAPTER_4]"))

        assertEquals(LibraryResult.RESULT_SUCCESS, browser.search("two", null).await().resultCode)
        val results = browser.getSearchResult("two", 0, 100, null).await().value!!.map { it.mediaId }
        assertEquals(listOf("ch2_debate", "ch2_deep_dive", "ch2_meditation", "ch2_video"), results)
        // The count arrives through the listener separately from the search future, so it is
        // waited for on its own and must equal the number of results.
        idleUntil { searchCount >= 0 }
        assertEquals(results.size, searchCount)

        val item = browser.getItem("ch1_deep_dive").await().value!!
        assertEquals("Chapter 1: Sample Chapter One (Audio Deep Dive)", item.mediaMetadata.title.toString())
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, browser.getItem("no_such_item").await().resultCode)
    }

    @Test
    fun aQueuedIdPlaysItsResolvedStream() {
        browser.setMediaItem(MediaItem.Builder().setMediaId("ch2_debate").build())
        browser.prepare()
        // A duration of 3000 ms shows the stream was resolved and loaded, and only then is the
        // resolved URI checked.
        idleUntil { browser.duration == 3000L }
        assertEquals("https://cdn.example/media/art-of-good-life/chapter_2/ch2_debate.wav", browser.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun anItemPlayedByItsIdStartsAtItsSavedPosition() {
        app.playbackRepository.savePosition("ch1_debate", 1, "Chapter 1 debate", "AUDIO", 2000, 3000)
        val started = startOf {
            browser.setMediaItems(listOf(MediaItem.Builder().setMediaId("ch1_debate").build()))
            browser.prepare()
            browser.play()
        }
        // 2000 is the position saved at the start of this test, so playback must begin there and
        // not at zero.
        assertEquals("ch1_debate" to 2000L, started)
    }

    @Test
    fun playOnAnEmptyPlayerResumesTheLastItemAtItsSavedPosition() {
        app.playbackRepository.savePosition("ch3_deep_dive", 3, "Chapter 3 deep dive", "AUDIO", 1200, 3000)
        // play with no item set makes the service load the last saved item, whose stored position
        // is 1200.
        assertEquals("ch3_deep_dive" to 1200L, startOf { browser.play() })
    }
}
