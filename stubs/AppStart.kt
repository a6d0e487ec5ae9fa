/*
 * The app's start here (README: mvn -B test -Dtest=AppStart). Robolectric, the Android host,
 * creates GoodLifeApp from the manifest and launches MainActivity on a phone-sized screen, with
 * the stand-in servers running and GoodLifeMediaService bound (HostRule). The start waits until
 * the first progress pull has ended, prints the texts on the screen and writes a screenshot to
 * target/screen.png.
 */
package today.betters.artofgoodlife.stubs

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.MainActivity

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val progressSync = (app.activity.application as GoodLifeApp).progressSyncManager
        app.waitUntil(30_000) {
            !progressSync.isSyncing.value && (progressSync.lastSyncedAt.value != null || progressSync.syncError.value != null)
        }
        app.waitForIdle()
        println("PROGRESS PULL: " + (progressSync.syncError.value?.let { "failed: $it" } ?: "done"))

        println("SCREEN TEXTS:")
        app.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                texts.filter { it.isNotBlank() }.forEach { println("  $it") }
            }

        val screen = File("target/screen.png")
        screen.outputStream().use { app.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT: ${screen.absolutePath}")
    }
}
