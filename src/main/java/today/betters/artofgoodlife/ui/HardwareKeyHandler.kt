package today.betters.artofgoodlife.ui

import android.view.KeyEvent

// Forwards the platform key event wrapped by the Compose key event
private class HardwareKeyHandler(
    private val handleHardwareKeyEvent: (KeyEvent) -> Boolean
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * Passes the result back unchanged, so returning true from the handler marks the event as
     * consumed.
     */
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent) = handleHardwareKeyEvent(it.nativeKeyEvent)
}
