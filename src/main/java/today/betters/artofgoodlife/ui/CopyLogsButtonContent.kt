/*
 * Draws a Copy Logs button's contents: a 16 dp copy icon, a 4 dp spacer, then the label. Its
 * RowScope argument means it is called from inside a Row.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object CopyLogsButtonContent {
  @Composable
  fun invoke(rowScope: RowScope) {
    Icon(Icons.Default.ContentCopy, "Copy", Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    // Only the bold weight sets this label apart from the changelog and self-test layouts, which
    // are otherwise the same.
    Text("Copy Logs", fontSize = 11.sp, fontWeight = FontWeight.Bold)
  }
}
