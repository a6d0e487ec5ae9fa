/*
 * Supplies the diagnostic logs sheet's drag handle: Material 3's default handle in Slate600, which
 * requires the experimental opt-in.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.ui.theme.Slate600

internal object DiagnosticLogsDragHandle {
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  fun invoke() {
    BottomSheetDefaults.DragHandle(color = Slate600)
  }
}
