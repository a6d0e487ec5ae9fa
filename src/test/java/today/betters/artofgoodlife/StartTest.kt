/*
 * Starts MainActivity after HostRule and checks the first screen. It shows the book's header, the
 * counts of chapters, meditations and offline chapters all starting at zero, and the titles of all
 * four chapters.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.stubs.HostRule

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheChaptersOfDataJsonWithTheHeaderCounts() {
        rule.onNodeWithText("52 Shortcuts").assertExists()
        rule.onNodeWithText("0 / 4 chapters completed").assertExists()
        rule.onNodeWithText("🧘 0 / 3 meditations · 📥 0 offline").assertExists()
        for (title in listOf("Sample Chapter One", "Sample Chapter Two", "Sample Chapter Three", "Sample Chapter Four")) {
            rule.onNodeWithText(title).assertExists()
        }
    }
}
