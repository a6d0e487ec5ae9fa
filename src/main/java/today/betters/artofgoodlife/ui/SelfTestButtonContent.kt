/*
 * Draws a Self Test button's contents: a 16 dp play icon, a 4 dp spacer and an 11 sp label,
 * emitted in that order inside the caller's Row.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object SelfTestButtonContent {
  @Composable
  fun invoke(rowScope: RowScope) {
    // Screen readers hear Test for the icon, while the visible label reads Self Test.
    Icon(Icons.Default.PlayArrow, "Test", Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Self Test", fontSize = 11.sp)
  }
}
