/*
 * Checks the diagnostics sheet and the changelog dialog in MainActivity. It covers listing logs,
 * copying a report to the clipboard, the self-test's log lines, clearing, and opening the
 * changelog from two places. Neither top bar button has a label to find, so both tests locate them
 * by position. Log lines are found by scrolling the dialog's list to the wanted text.
 */
package today.betters.artofgoodlife

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import today.betters.artofgoodlife.data.Changelog
import today.betters.artofgoodlife.stubs.HostRule
import today.betters.artofgoodlife.util.AppLogger

@RunWith(AndroidJUnit4::class)
class DiagnosticsTest {
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** The top bar's changelog and diagnostics buttons carry no label: they are its last two. */
    private fun topBarButton(fromEnd: Int): SemanticsNodeInteraction {
        // withIndex keeps each node's position in the full clickable list, so the pick below can
        // be mapped back into a fresh query with the same node order.
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().withIndex()
        // Clickable nodes whose top lies within 100 px of the root count as the top bar, sorted
        // left to right.
        val bar = nodes.filter { it.value.boundsInRoot.top < 100f }.sortedBy { it.value.boundsInRoot.left }
        // fromEnd 1 picks the rightmost bar button and 2 the one before it.
        return rule.onAllNodes(hasClickAction())[bar[bar.size - fromEnd].index]
    }

    private fun logLine(text: String) {
        // Scrolls the dialog's list until a line containing the text is composed, and fails if
        // none does.
        rule.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText(text, substring = true))
    }

    @Test
    fun theSheetListsTheLogsCopiesThemRunsTheSelfTestAndClears() {
        topBarButton(1).performClick()
        rule.onNodeWithText("Diagnostics").assertExists()
        logLine("AppLogger initialized")

        rule.onNodeWithText("Copy Logs").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val report = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(report.startsWith("=== THE ART OF THE GOOD LIFE - DIAGNOSTIC REPORT ===") && "AppLogger initialized" in report)

        rule.onNodeWithText("Self Test").performClick()
        // The sync server line is the one waited for; only then are all three self-test lines
        // looked up.
        rule.waitFor { AppLogger.logsFlow.value.any { "[SELF_TEST] Sync server" in it } }
        logLine("[SELF_TEST] Book data: art-of-good-life, 4 chapters")
        logLine("[SELF_TEST] CDN: HTTP 200 for https://cdn.example/media/art-of-good-life/chapter_1/ch1_debate.wav")
        logLine("[SELF_TEST] Sync server: reachable")

        rule.onNodeWithText("Clear").performClick()
        // Clearing leaves exactly one entry, the notice that the user cleared the logs.
        assertEquals(1, AppLogger.logsFlow.value.size)
        rule.onNodeWithText("Logs cleared by user.", substring = true).assertExists()
    }

    @Test
    fun theChangelogOpensFromTheTopBarAndFromDiagnosticsNewestFirst() {
        topBarButton(2).performClick()
        rule.onNodeWithText("What's New").assertExists()
        val newest = Changelog.RELEASES.first()
        // The first " · " text in the dialog must be the header of Changelog.RELEASES' first
        // entry, so the dialog has to list releases newest first.
        rule.onAllNodes(hasText(" · ", substring = true) and hasAnyAncestor(isDialog()))[0].assertTextEquals("${newest.version} · ${newest.date}")
        rule.onNodeWithText(newest.title).assertExists()
        rule.onNodeWithText("• ${newest.changes.first()}").assertExists()

        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("What's New").assertDoesNotExist()
        topBarButton(1).performClick()
        rule.onNodeWithText("Changelog").performClick()
        rule.onNodeWithText("What's New").assertExists()
    }
}
