/*
 * Shows an icon button with the screen's shared close icon, calling onClose when tapped.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class CloseButton(
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClose, content = PdfViewerScreenContent.closeIcon);
    }
}
