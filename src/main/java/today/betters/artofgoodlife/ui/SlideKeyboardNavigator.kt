/*
 * Maps key codes to slide navigation commands and applies them to a page index through caller
 * callbacks. handleKeyEvent unpacks a KeyEvent and passes it to handleKeyAction. handleKeyAction
 * classifies the key with evaluateKey and, on key down only, moves one page within bounds or asks
 * to close. The caller owns the current index and the page count, and this object keeps no state.
 */
package today.betters.artofgoodlife.ui

import android.view.KeyEvent

object SlideKeyboardNavigator {
    fun evaluateKey(keyCode: Int, isShiftPressed: Boolean = false): SlideNavCommand {
        return when (keyCode) {
            // Space is the only key whose meaning depends on Shift: Shift+Space goes back and
            // plain Space goes forward.
            KeyEvent.KEYCODE_SPACE -> {
                if (isShiftPressed) SlideNavCommand.PREVIOUS else SlideNavCommand.NEXT
            }
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_BUTTON_R1 -> SlideNavCommand.NEXT
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_BUTTON_L1 -> SlideNavCommand.PREVIOUS
            KeyEvent.KEYCODE_ESCAPE -> SlideNavCommand.CLOSE
            else -> SlideNavCommand.NONE
        }
    }

    fun handleKeyAction(
        action: Int,
        keyCode: Int,
        isShiftPressed: Boolean,
        currentPageIndex: Int,
        totalPages: Int,
        onGoToPage: (Int) -> Unit,
        onClose: () -> Unit
    ): Boolean {
        val command = evaluateKey(keyCode, isShiftPressed)
        // Unmapped keys return false so the caller can let other handlers consume them.
        if (command == SlideNavCommand.NONE) {
            return false
        }
        // A mapped key reports handled on both its down and up events, but only the down event
        // acts, so one press moves one page.
        if (action == KeyEvent.ACTION_DOWN) {
            when (command) {
                SlideNavCommand.NEXT -> {
                    // Example: with 5 pages the last index is 4, so NEXT at index 4 does nothing.
                    // With 0 pages, totalPages - 1 is -1 and NEXT never fires.
                    if (currentPageIndex < totalPages - 1) {
                        onGoToPage(currentPageIndex + 1)
                    }
                }
                SlideNavCommand.PREVIOUS -> {
                    // PREVIOUS at index 0 stays on that page instead of wrapping to the end.
                    if (currentPageIndex > 0) {
                        onGoToPage(currentPageIndex - 1)
                    }
                }
                SlideNavCommand.CLOSE -> {
                    onClose()
                }
                SlideNavCommand.NONE -> {}
            }
        }
        return true
    }

    fun handleKeyEvent(
        event: KeyEvent,
        currentPageIndex: Int,
        totalPages: Int,
        onGoToPage: (Int) -> Unit,
        onClose: () -> Unit
    ): Boolean {
        return handleKeyAction(
            event.action,
            event.keyCode,
            event.isShiftPressed,
            currentPageIndex,
            totalPages,
            onGoToPage,
            onClose
        )
    }
}
