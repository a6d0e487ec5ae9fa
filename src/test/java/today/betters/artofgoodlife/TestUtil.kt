package today.betters.artofgoodlife

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Shadows.shadowOf

typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/**
 * This is a getter, so each use returns the current application.
 */
val app: GoodLifeApp get() = ApplicationProvider.getApplicationContext()

/** Runs the (paused) main looper, advancing the fake clock, until [done] or the real-time timeout. */
fun idleUntil(timeoutMs: Long = 15_000, stepMs: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // The timeout is measured in real time, while the looper runs on the fake clock.
        check(System.currentTimeMillis() < end) { "condition not reached in ${timeoutMs}ms" }
        // Each round moves the fake clock on by stepMs and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        // A short real sleep lets background threads progress between rounds.
        Thread.sleep(2)
    }
}

/** Lets the app run (its main looper included) until [done] or the real-time timeout. */
fun MainRule.waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not reached in ${timeoutMs}ms" }
        // This runs Compose and the main looper until idle, then rechecks the condition.
        waitForIdle()
        Thread.sleep(10)
    }
}

/** The [index]-th node with this exact text (cards repeat their labels; chapter 1 comes first). */
fun MainRule.nth(text: String, index: Int = 0): SemanticsNodeInteraction = onAllNodes(hasText(text))[index]

/** What the stand-in sync server holds for [code] and the book, as the app's pull reads it. */
fun syncServerState(code: String): JsonObject? {
    val connection = URL("https://art-of-good-life-companion.sync.example/api/sync?code=$code").openConnection() as HttpURLConnection
    val root = connection.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    // Null when the server holds nothing for the book yet, which is why callers use ?. on the
    // result.
    return root.getAsJsonObject("books").getAsJsonObject("art-of-good-life")
}

/** Stores progress on the stand-in sync server, as another device's push would. */
fun postSyncState(code: String, body: String) {
    val connection = URL("https://art-of-good-life-companion.sync.example/api/sync?code=$code").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write(body.toByteArray()) }
    // The call fails at once if the server rejects the seeded state.
    check(connection.responseCode == 200)
}
