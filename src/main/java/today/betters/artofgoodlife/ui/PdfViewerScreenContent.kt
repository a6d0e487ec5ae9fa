/*
 * Holds the slide viewer's icons and button contents as composable lambdas stored in vals of an
 * object. Callers therefore get the same lambda instance on every composition instead of a fresh
 * one each time. None reads state: each draws only fixed icons, text and sizes. The RowScope ones
 * are shaped for a button's content slot and lay out in that button's row.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The slide viewer's stateless contents (close, landscape, copy, previous, next), built once and
 * shared by CloseButton, TopBarActions and PageNavigation.
 */
internal object PdfViewerScreenContent {
  /**
   * The tint is fixed to white and not taken from the theme's content colour; "Close" is the
   * description that tests and accessibility services find.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Close", tint = Color.White)
  }

  internal val landscapeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ScreenRotation, "Landscape", tint = Color.White)
  }

  /**
   * The RowScope receiver lets this drop straight into a button's content slot, with the 16 dp
   * icon and a 4 dp gap placed before the label in that row.
   */
  internal val copySlideButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ContentCopy, "Copy slide", Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Copy", fontSize = 12.sp)
  }

  /**
   * AutoMirrored icons flip in right-to-left layouts, so "previous" points right there while
   * keeping its meaning.
   */
  internal val previousSlideIcon: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous slide")
  }

  internal val nextSlideIcon: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next slide")
  }
}
