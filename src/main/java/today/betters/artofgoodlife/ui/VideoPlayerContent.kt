/*
 * Lays a Media3 PlayerView full screen on black, with a one-line bar at the top holding a title
 * and two buttons. The composable does not own the player. It binds the given ExoPlayer to the
 * view it creates and hands that view to the activity through activity.playerView. The activity's
 * snapshot and picture-in-picture methods, called from the bar's buttons, can then use it. The
 * title also comes from the activity.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * The video screen: the player's own view with its controls, and a top row with the title, a
 * snapshot button and a picture-in-picture button that call the activity.
 */
@Composable
fun VideoPlayerContent(exoPlayer: ExoPlayer, activity: VideoPlayerActivity) {
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // AndroidView runs factory only when it first creates the view, not on recomposition, so
        // the player binding and the activity's reference are set once per view. There is no
        // update block.
        AndroidView(
            factory = { context ->
                PlayerView(context).apply {
                    player = exoPlayer
                    // The activity holds this view from the moment it is created, before it is
                    // first laid out.
                    activity.playerView = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Declared after the AndroidView inside the Box, so it is drawn over the video.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all leftover width, so the two buttons keep their size,
            // and maxLines cuts a long title to one line.
            Text(text = activity.title, color = Color.White, maxLines = 1, modifier = Modifier.weight(1f))
            IconButton(onClick = { activity.takeVideoSnapshot() }) {
                Icon(Icons.Default.PhotoCamera, contentDescription = "Snapshot", tint = Color.White)
            }
            IconButton(onClick = { activity.enterPipMode() }) {
                Icon(Icons.Default.PictureInPicture, contentDescription = "Picture-in-picture", tint = Color.White)
            }
        }
    }
}
