/*
 * Draws a Changelog button's contents: a 16 dp history icon, a 4 dp gap and an 11 sp label. They
 * are emitted in that order, so the layout that calls it places them in sequence.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ChangelogButtonContent {
  @Composable
  fun invoke(rowScope: RowScope) {
    Icon(Icons.Default.HistoryEdu, "Changelog", Modifier.size(16.dp))
    // The fixed 4 dp gap between icon and label matches the copy-logs and self-test button
    // contents.
    Spacer(Modifier.width(4.dp))
    Text("Changelog", fontSize = 11.sp)
  }
}
