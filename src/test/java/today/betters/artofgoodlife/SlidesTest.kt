/*
 * Checks the slide viewer opened from chapter 1's Slide Deck card. Pages move by button, key,
 * swipe and tap, and the current page is saved in PlaybackRepository under the deck's id.
 * Reopening the viewer returns to the saved page. It also checks that two decks of one chapter
 * render their own pages, and that a copied slide reaches the clipboard as a FileProvider URI.
 */
package today.betters.artofgoodlife

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.view.KeyEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.ui.loadPdfPage

@RunWith(AndroidJUnit4::class)
class SlidesTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openSlides() {
        rule.nth("Slide Deck").performClick()
        // Pages are rendered asynchronously, so the test waits until a node described as "Slide
        // page …" exists.
        rule.waitFor { rule.onAllNodes(hasContentDescription("Slide page", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun assertPage(page: Int) {
        rule.onNodeWithText("Chapter 1 · Slide $page of 3").assertExists()
        // The header counts from 1 but the saved position from 0, so page 2 is stored as 1.
        assertEquals(page - 1, app.playbackRepository.getSlidePosition("ch1_slides"))
    }

    private fun key(code: Int) {
        // Each key press is a down event and then an up event, sent on the UI thread through the
        // activity.
        rule.runOnUiThread {
            rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
    }

    @Test
    fun pagesMoveByButtonsKeysTapsAndSwipesAndTheSavedPageReopens() {
        openSlides()
        rule.onNodeWithText("Chapter 1 · Slide 1 of 3").assertExists()
        rule.onNodeWithContentDescription("Next slide").performClick()
        assertPage(2)
        rule.onNodeWithContentDescription("Previous slide").performClick()
        assertPage(1)
        // DPAD_RIGHT moves forward one page, like the Next button.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertPage(2)
        rule.onNodeWithContentDescription("Slide page 2").performTouchInput { swipeLeft() }
        assertPage(3)
        // A tap at the left edge moves back one page, from 3 to 2.
        rule.onNodeWithContentDescription("Slide page 3").performTouchInput { click(centerLeft) }
        assertPage(2)

        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Sample Chapter One").assertExists()
        openSlides()
        // The viewer reopens at page 2 because the saved position was 1.
        assertPage(2)
    }

    @Test
    fun twoDecksOfOneChapterShowTheirOwnPages() {
        val chapter = app.bookRepository.getChapter(1)!!
        // The copy keeps chapter 1 but takes its own id and filename, and reads chapter 2's PDF.
        val other = chapter.slideDeck!!.copy(id = "ch1_more_slides", filename = "ch1_more_slides.pdf", assetPath = "media/art-of-good-life/chapter_2/ch2_slides.pdf")
        fun firstPage(deck: Artifact): Bitmap {
            val bitmap = mutableStateOf<Bitmap?>(null)
            // The bitmap is read straight after the call, so this relies on loadPdfPage having
            // filled it before returning.
            loadPdfPage(app, chapter, deck, 0, mutableStateOf(null), mutableIntStateOf(0), mutableIntStateOf(0), bitmap, mutableStateOf(true))
            return bitmap.value!!
        }
        // Different pages mean rendering and caching are keyed by the deck, not only by the
        // chapter.
        assertFalse(firstPage(chapter.slideDeck!!).sameAs(firstPage(other)))
    }

    @Test
    fun copyPutsTheSlideOnTheClipboardAndEscapeCloses() {
        openSlides()
        rule.onNodeWithContentDescription("Copy slide").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(
            "content://today.betters.artofgoodlife.fileprovider/slides/slide_ch1_1.jpg",
            clipboard.primaryClip!!.getItemAt(0).uri.toString()
        )
        // Escape closes the viewer back to the chapter list.
        key(KeyEvent.KEYCODE_ESCAPE)
        rule.onNodeWithText("Sample Chapter One").assertExists()
    }
}
