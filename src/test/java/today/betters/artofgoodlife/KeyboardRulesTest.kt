/*
 * Unit tests the key handlers of the slide and video navigators with no UI. Each call passes the
 * key action, the key code and the current position, and the handlers report moves through
 * callbacks that append to lists. The assertions then check both the returned "handled" flag and
 * what was recorded.
 */
package today.betters.artofgoodlife

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import today.betters.artofgoodlife.ui.SlideKeyboardNavigator
import today.betters.artofgoodlife.ui.VideoKeyboardNavigator

class KeyboardRulesTest {
    private val pages = mutableListOf<Int>()

    /**
     * Page moves append the target page and the other callback appends -1. The defaults put the
     * deck at page 1 of 3, counted from zero.
     */
    private fun slide(action: Int, key: Int, shift: Boolean = false, page: Int = 1, total: Int = 3) =
        SlideKeyboardNavigator.handleKeyAction(action, key, shift, page, total, { pages += it }, { pages += -1 })

    @Test
    fun slideKeysMoveWithinTheDeckAndActOnceAPress() {
        assertFalse(slide(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertTrue(slide(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(slide(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, shift = true))
        // Page 2 is the last of three, so Page Down is consumed without a move, and page 0 stops
        // Left the same way.
        assertTrue(slide(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN, page = 2))
        assertTrue(slide(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, page = 0))
        // Escape is the press that records -1.
        assertTrue(slide(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE))
        // the UP was consumed without a move, shift+space went back, the ends stopped both moves
        assertEquals(listOf(0, -1), pages)
    }

    @Test
    fun videoSeeksClampAtTheEndsOnlyWhenTheDurationIsKnown() {
        val seeks = mutableListOf<Long>()
        // Seek targets are collected in seeks, and the other two callbacks do nothing here.
        fun video(key: Int, position: Long, duration: Long) =
            VideoKeyboardNavigator.handleKeyAction(KeyEvent.ACTION_DOWN, key, position, duration, false, { seeks += it }, {}, {})
        // From 8 s, Right would pass the 10 s end and is clamped to 10 000. With duration -1 the
        // same press goes to 13 000, so the step is 3 s. From 3 s, Left lands on 0.
        video(KeyEvent.KEYCODE_DPAD_RIGHT, 8_000, 10_000)
        video(KeyEvent.KEYCODE_DPAD_RIGHT, 8_000, -1)
        video(KeyEvent.KEYCODE_DPAD_LEFT, 3_000, 10_000)
        assertFalse(video(KeyEvent.KEYCODE_A, 0, 0))
        assertEquals(listOf(10_000L, 13_000L, 0L), seeks)
    }
}
