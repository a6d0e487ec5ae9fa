/*
 * A close icon tinted Slate400 with the description Close; the caller supplies any click handling
 * around it.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.ui.theme.Slate400

internal object SheetCloseIcon {
  @Composable
  fun invoke() {
    Icon(Icons.Default.Close, "Close", tint = Slate400)
  }
}
