/*
 * Runs MainActivity's chapter list against the four sample chapters. It checks search, filter
 * chips, completion with hide-completed, pinning and meditation marking, all by which text appears
 * on screen. HostRule is ordered before the compose rule, so the host is ready before the activity
 * starts. assertChapters is the shared check after each action.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.stubs.HostRule

@RunWith(AndroidJUnit4::class)
class ChapterListTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each of the four sample titles is checked both ways, so a chapter left visible by mistake
     * fails just like a missing one.
     */
    private fun assertChapters(vararg shown: String) {
        for (title in listOf("One", "Two", "Three", "Four")) {
            val node = rule.onNodeWithText("Sample Chapter $title")
            if (title in shown) node.assertExists() else node.assertDoesNotExist()
        }
    }

    private fun chip(label: String) {
        // The chips sit in a scrollable row inside the scrollable screen. This scrolls that inner
        // row to the label so the chip is on screen before it is clicked.
        rule.onNode(hasScrollToNodeAction() and hasAnyAncestor(hasScrollToNodeAction())).performScrollToNode(hasText(label))
        rule.onNodeWithText(label).performClick()
    }

    @Test
    fun searchNarrowsTheListAndClearingShowsAllAgain() {
        rule.onNode(hasSetTextAction()).performTextInput("two")
        assertChapters("Two")
        // by chapter number
        rule.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("3")
        assertChapters("Three")
        rule.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        assertChapters("One", "Two", "Three", "Four")
    }

    @Test
    fun typeAndPartChipsFilter() {
        chip("🎬 Videos")
        // Chapter 4 has no video, so the Videos chip leaves three. The part chip then narrows to
        // part 1's chapters One and Two, and All resets both filters.
        assertChapters("One", "Two", "Three")
        chip("Part 1: Sample Part One")
        assertChapters("One", "Two")
        chip("All")
        assertChapters("One", "Two", "Three", "Four")
    }

    @Test
    fun completingAChapterCountsInTheHeaderAndHideCompletedHidesIt() {
        // Completing the first chapter raises the header to 1 / 4. With Hide completed on, only
        // chapter One disappears, and turning it off brings it back.
        rule.nth("Mark completed").performClick()
        rule.onNodeWithText("1 / 4 chapters completed").assertExists()
        rule.onNodeWithText("✅ Completed").assertExists()
        rule.onNodeWithText("Hide completed").performClick()
        assertChapters("Two", "Three", "Four")
        rule.onNodeWithText("Hide completed").performClick()
        assertChapters("One", "Two", "Three", "Four")
    }

    @Test
    fun pinningShowsThePinnedChipAndLabelAndJumpsToThePinnedChapter() {
        rule.onNodeWithContentDescription("Pin chapter 3").performClick()
        rule.onNodeWithText("🔖 Pinned (#3)").assertExists()
        // useUnmergedTree reaches the label text inside the chip's merged node; clicking it
        // narrows the list to the pinned chapter.
        rule.onNodeWithText("Pinned #3", useUnmergedTree = true).performClick()
        assertChapters("Three")
        rule.onNodeWithContentDescription("Unpin chapter 3").performClick()
        rule.onNodeWithText("🔖 Pinned (#3)").assertDoesNotExist()
        rule.onNodeWithText("Pinned #3", useUnmergedTree = true).assertDoesNotExist()
        assertChapters("One", "Two", "Three", "Four")
    }

    @Test
    fun meditationToggleCountsInTheHeader() {
        // Marking this meditation stores the set {2} in the repository and moves the header to one
        // of three meditations.
        rule.nth("Meditation not done", 1).performClick()
        rule.onNodeWithText("🧘 Meditated").assertExists()
        rule.onNodeWithText("🧘 1 / 3 meditations · 📥 0 offline").assertExists()
        assertEquals(setOf(2), app.playbackRepository.getCompletedMeditations())
    }
}
