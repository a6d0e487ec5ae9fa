/*
 * Holds ready-made composable lambdas for the chapter list screen's icons, badges and trailing
 * spacer. They are stored as values, so callers can pass them straight into slot parameters
 * without writing inline lambdas. Each one emits only fixed content and reads no state.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate900

internal object ChapterListScreenContent {
  /**
   * The receiver is RowScope, so this must run inside a Row, where the icon and bold label sit
   * side by side, both in EmeraldPrimary.
   */
  internal val pinnedBadge: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Bookmark, "Jump to Pinned", tint = EmeraldPrimary)
    Text("Pinned", color = EmeraldPrimary, fontWeight = FontWeight.Bold)
  }

  /**
   * This icon is sized to 20 dp, while the icons here with no size modifier use Icon's default
   * size.
   */
  internal val changelogIcon: @Composable () -> Unit = {
    Icon(Icons.Default.HistoryEdu, "Changelog", Modifier.size(20.dp), Slate400)
  }

  internal val diagnosticsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.BugReport, "Diagnostics", Modifier.size(20.dp), EmeraldPrimary)
  }

  /**
   * Same bookmark icon and description as pinnedBadge, but with no label and tinted Slate900.
   */
  internal val jumpToPinnedIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Bookmark, "Jump to Pinned", tint = Slate900)
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, "Search", tint = EmeraldPrimary)
  }

  internal val clearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, "Clear", tint = Slate400)
  }

  /**
   * The receiver is LazyItemScope, so this is meant as a lazy-list item; it adds 100 dp of empty
   * height after the preceding rows.
   */
  internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(100.dp))
  }

  /**
   * A text-only badge, padded 8 dp horizontally and 4 dp vertically, in semibold 11 sp
   * EmeraldPrimary.
   */
  internal val autoBadge: @Composable () -> Unit = {
    Text(
        "\uD83D\uDE97 Auto",
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = EmeraldPrimary,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
  }

  /**
   * Uses the same Test description as the self-test button's icon.
   */
  internal val playIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PlayArrow, "Test", tint = Slate900)
  }
}
