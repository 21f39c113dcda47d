/*
 * Base for tests that run the whole app under Robolectric against a replacement server. TestServer
 * starts that server once per JVM and publishes its address in a system property, and every
 * AppTest touches it on construction. Tests first seed storage or accounts (signedInUser, post),
 * then launch MainActivity and drive it through the Compose rule. Native graphics make screenshots
 * hold real pixels. In the paused looper mode, main-thread work runs only when it is idled.
 */
package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.nortarel.proposaic.MainActivity
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stub.server.StubServer
import storage.LocalStorage
import java.io.File

/** One replacement server for the whole test run; the app reads its address from the `proposaic.baseUrl` setting. */
object TestServer {
    /**
     * Lazy, so building the first AppTest starts the server; start() returns the base URL that the
     * app and post() read.
     */
    val server: StubServer by lazy { StubServer().also { System.setProperty("proposaic.baseUrl", it.start()) } }
    private var next = 0

    /** A fresh address for each account a test makes, since the server lives through the whole run. */
    fun email(name: String = "user") = "$name${++next}.${System.nanoTime()}@example.com"
}

/**
 * Starts the app as a user does: the Application from the manifest, then MainActivity, driven through
 * Compose's test APIs against the replacement server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    val server: StubServer = TestServer.server

    /**
     * Empty: the rule starts no activity itself; launch() does, and the rule then finds its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun installResources() {
        // Robolectric doesn't install the manifest's providers; compose-resources needs this one.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.nortarel.proposaic.resources.AndroidContextProvider")
    }

    @After
    fun closeApp() {
        scenario?.close()
        // Stopping Koin clears its global context, which would otherwise outlive the test in the
        // same JVM.
        stopKoin()
    }

    /**
     * A new LocalStorage over the application context on each access, so values written before
     * launch are there when the app starts.
     */
    val storage: LocalStorage get() = LocalStorage(RuntimeEnvironment.getApplication())

    /** Opens the app, optionally with an intent (a deep link or shared text). */
    fun launch(intent: android.content.Intent? = null): ActivityScenario<MainActivity> {
        val started = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)
        scenario = started
        compose.waitForIdle()
        return started
    }

    fun activity(): ComponentActivity {
        var found: ComponentActivity? = null
        // onActivity runs the block on the main thread before returning; both !! fail when
        // launch() wasn't called.
        scenario!!.onActivity { found = it }
        return found!!
    }

    /** Waits for the server's answer to reach the screen. */
    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        // waitUntil throws once timeoutMs passes without a match, which fails the test.
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    }

    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodesWithText(text, substring = substring).let { nodes ->
            waitForText(text, substring)
            // The collection is a query resolved when used, so it can be built before the wait;
            // [0] takes the first node showing the text.
            nodes[0]
        }

    fun click(text: String, substring: Boolean = false) {
        // Scrolling first reaches nodes outside the visible area; nodes with no scrolling
        // container skip it.
        text(text, substring).performScrollToIfPossible().performClick()
        compose.waitForIdle()
    }

    /** Types into the text field that shows [label] (its label or placeholder). */
    fun type(label: String, value: String) {
        waitForText(label)
        // An editable node whose text contains the label, which covers both labels and
        // placeholders.
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performScrollToIfPossible().performTextInput(value)
        compose.waitForIdle()
    }

    /**
     * performScrollTo throws when no scrolling ancestor exists, and that failure is swallowed
     * here.
     */
    private fun SemanticsNodeInteraction.performScrollToIfPossible() = apply { runCatching { performScrollTo() } }

    /** A signed-in, verified user whose onboarding is done: made on the server, the token kept as the app keeps it. */
    fun signedInUser(first: String = "Jane", verified: Boolean = true, onboarded: Boolean = true): String {
        val email = TestServer.email(first.lowercase())
        val answer = post("/register", """{"firstName":"$first","lastName":"Doe","email":"$email","password":"$PASSWORD"}""")
        // Pulls the accessToken value out of the JSON answer; the !! fails the test if
        // registration returned none.
        val token = Regex("\"accessToken\"\\s*:\\s*\"([^\"]+)\"").find(answer)!!.groupValues[1]
        // Confirms with the token from the last verify-email link the server sent to that address,
        // as opening the mail would.
        if (verified) post("/confirmEmail", "token=" + server.lastLink(email, "verify-email")!!.substringAfter("token="), "application/x-www-form-urlencoded")
        // Written before launch so the app starts signed in with the slides already done, the flag
        // that Get started sets.
        storage.saveToken(token)
        storage.markNavigationReady()
        if (onboarded) storage.markOnboardingCompleted()
        return email
    }

    /** A call straight to the replacement server, as another device of the user's would make it. */
    fun post(path: String, body: String, type: String = "application/json", token: String? = null): String {
        val connection = java.net.URL(System.getProperty("proposaic.baseUrl") + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", type)
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Any status outside 200 to 299 fails with the path and the code before the body is read.
        check(connection.responseCode in 200..299) { "$path answered ${connection.responseCode}" }
        return connection.inputStream.bufferedReader().readText()
    }

    companion object {
        const val PASSWORD = "Secret123"
    }

    /** The screen as it is drawn now. */
    fun drawWindow(): Bitmap {
        compose.waitForIdle()
        val view = activity().window.decorView
        // Needs a laid-out window, since createBitmap rejects a zero width or height.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Draws the screen into target/screenshots/<name>.png. */
    fun screenshot(name: String): File {
        val bitmap = drawWindow()
        // The path is relative to the working directory; mkdirs creates the folder on first use.
        val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
