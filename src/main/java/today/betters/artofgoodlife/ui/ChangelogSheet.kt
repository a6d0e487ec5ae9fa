/*
 * Shows the release notes in a modal bottom sheet: a header row with the current version and a
 * close button, then one rounded card per entry of Changelog.RELEASES in a lazy list. A swipe or
 * outside tap and the close button both call the same onClose, so the caller decides whether the
 * sheet stays shown.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Changelog
import today.betters.artofgoodlife.ui.theme.BlueAccent
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * Release notes, newest first, in the order of [Changelog.RELEASES].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangelogSheet(onClose: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onClose, containerColor = Slate800) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title the row's spare width, which pushes the version text
                // and the close button to the right edge.
                Text(
                    text = "What's New",
                    color = Slate100,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Text(text = Changelog.CURRENT_VERSION_DISPLAY, color = EmeraldPrimary, fontSize = 13.sp)
                IconButton(onClick = onClose) {
                    CloseIcon()
                }
            }
            // The list scrolls on its own inside the sheet; the 24dp bottom padding scrolls with
            // the content and keeps the last card clear of the sheet's lower edge.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                // One card per release, in list order; no key is given, so items are identified by
                // position.
                items(Changelog.RELEASES) { note ->
                    Surface(shape = RoundedCornerShape(12.dp), color = Slate900) {
                        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
                            // Joins version and date with a middle dot, so both values print
                            // exactly as stored.
                            Text(text = "${note.version} · ${note.date}", color = EmeraldPrimary, fontSize = 12.sp)
                            Text(
                                text = note.title,
                                color = Slate100,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                            // Each change becomes its own bulleted line; an empty list draws no
                            // lines, and the tags then follow the title directly.
                            note.changes.forEach { change ->
                                Text(text = "• $change", color = Slate400, fontSize = 13.sp)
                            }
                            // Each tag gets a # prefix and tags are separated by two spaces, e.g.
                            // [audio, sync] becomes "#audio  #sync"; an empty tag list still draws
                            // an empty Text with its 6dp top padding.
                            Text(
                                text = note.tags.joinToString("  ") { "#$it" },
                                color = BlueAccent,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
