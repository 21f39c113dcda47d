package app.questionnaire

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.document.dto.DocumentType
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testsupport.AppTest
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import kotlin.math.abs

class QuestionnaireTest : AppTest() {
    private val first = "What do you write most?"
    private val platforms = "Where do you find your clients?"
    private val industry = "Which field or industry do you work in?"
    private val years = "How many years of professional experience do you have?"

    private fun openQuestionnaire() {
        signedInUser(onboarded = false)
        launch()
        text(first)
    }

    private fun field() = compose.onNode(hasSetTextAction())

    private fun assertAtHome() {
        text("Welcome Back")
        assertTrue(storage.isOnboardingCompletedLocally())
    }

    @Test
    fun answersEachTypeAndFinishesAtHome() {
        openQuestionnaire()
        screenshot("questionnaire-first")
        text("Next").assertIsNotEnabled()
        click("Proposals for clients and freelance projects")
        click("Next")
        text(platforms)
        screenshot("questionnaire-multi")
        click("Upwork")
        click("LinkedIn")
        click("Next")
        text(years)
        type("Your answer", "7a")
        field().assertTextEquals("Your answer", "")
        type("Your answer", "7.5")
        field().assertTextEquals("Your answer", "7.5")
        screenshot("questionnaire-numeric")
        // Nothing visible is left: the forward button finishes.
        assertTrue(compose.onAllNodesWithText("Next").fetchSemanticsNodes().isEmpty())
        click("Finish")
        assertAtHome()
        // The server takes the two platforms as two answers and answers the type the first answer chose.
        assertEquals(DocumentType.PROPOSAL, storage.getDocumentType())
        assertTrue(get("/onboarding/completed").contains("\"completed\":true"))
    }

    @Test
    fun flowFollowsDependsOnMappingAndBack() {
        openQuestionnaire()
        val start = progress()
        click("Cover letters for job applications")
        // Halfway through the slide, the leaving panel still shows its own question.
        compose.mainClock.autoAdvance = false
        click("Next")
        compose.mainClock.advanceTimeBy(150)
        assertTrue(shown(first) && shown(industry))
        compose.mainClock.autoAdvance = true
        // The mapping leads to the text question; the platforms question depends on "proposals".
        text(industry)
        text("Next").assertIsEnabled()
        type("Your answer", "Nursing")
        val second = progress()
        click("Next")
        text(years)
        assertTrue(start < second && second < progress())
        text("Finish").assertIsNotEnabled()
        type("Your answer", "3")
        text("Finish").assertIsEnabled()
        field().performTextClearance()
        compose.waitForIdle()
        text("Finish").assertIsNotEnabled()
        field().performTextInput("3")
        click("Previous")
        text(industry)
        field().assertTextEquals("Your answer", "Nursing")
        click("Next")
        text(years)
        field().assertTextEquals("Your answer", "")
        click("Previous")
        field().performTextClearance()
        click("Previous")
        text(first)
        click("Proposals for clients and freelance projects")
        click("Next")
        text(platforms)
        text("Next").assertIsNotEnabled()
        click("Skip")
        assertAtHome()
    }

    @Test
    fun anUnansweredOptionalBranchingQuestionMovesOn() = withServerAnswer(200, """{"questions":[
        {"_id":"1","questionId":"q_tone","questionText":"Which tone suits you?","questionType":"SINGLE_SELECT",
         "options":[{"id":"formal","text":"Formal"}],"isRequired":false,"nextQuestionMapping":{"formal":"q_experience"}},
        {"_id":"2","questionId":"q_experience","questionText":"$years","questionType":"NUMERIC_INPUT"}]}""") {
        text("Which tone suits you?")
        click("Next")
        text(years)
    }

    @Test
    fun noQuestionsContinueLeadsHome() = withServerAnswer(200, """{"questions":[]}""") {
        text("No questions available.")
        assertTrue(labelShows("Continue"))
        click("Continue")
        assertAtHome()
    }

    @Test
    fun dismissingTheLoadErrorLeadsHome() = withServerAnswer(503, """{"message":"Questions are resting"}""") {
        text("We couldn't load the questionnaire questions. Please try again later.")
        click("OK")
        assertAtHome()
    }

    @Test
    fun aRefusedSaveStillLeadsHome() = withServerAnswer(200, """{"success":false,"message":"Not saved"}""", "/onboarding/responses") {
        text(first)
        click("Cover letters for job applications")
        click("Next")
        type("Your answer", "Nursing")
        click("Next")
        type("Your answer", "3")
        click("Finish")
        assertAtHome()
        assertTrue(get("/onboarding/completed").contains("\"completed\":false"))
    }

    /** Runs the questionnaire against a server that answers the call to [path] with [status] and [body]. */
    private fun withServerAnswer(status: Int, body: String, path: String = "/onboarding/questions", check: () -> Unit) {
        val target = System.getProperty("proposaic.baseUrl")
        val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        proxy.createContext("/") { ex ->
            val (code, bytes) = if (ex.requestURI.path == path) status to body.toByteArray() else forward(target, ex)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        proxy.start()
        try {
            signedInUser(onboarded = false)
            System.setProperty("proposaic.baseUrl", "http://127.0.0.1:${proxy.address.port}")
            launch()
            check()
        } finally {
            System.setProperty("proposaic.baseUrl", target)
            proxy.stop(0)
        }
    }

    private fun forward(target: String, ex: HttpExchange): Pair<Int, ByteArray> {
        val c = URL(target + ex.requestURI).openConnection() as HttpURLConnection
        c.requestMethod = ex.requestMethod
        listOf("Authorization", "Content-Type").forEach { h -> ex.requestHeaders.getFirst(h)?.let { c.setRequestProperty(h, it) } }
        val sent = ex.requestBody.readBytes()
        if (sent.isNotEmpty()) c.apply { doOutput = true }.outputStream.use { it.write(sent) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
    }

    private fun get(path: String): String {
        val c = URL(System.getProperty("proposaic.baseUrl") + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + storage.getAccessToken())
        return c.inputStream.bufferedReader().readText()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Whether the button's label can be seen: the middle of the button holds a colour far from its fill. */
    private fun labelShows(label: String): Boolean {
        val bitmap = drawWindow()
        val bounds = compose.onNodeWithText(label).fetchSemanticsNode().boundsInWindow
        val inset = bounds.height / 2
        val xs = (bounds.left + inset).toInt() until (bounds.right - inset).toInt()
        val ys = (bounds.top + inset / 2).toInt() until (bounds.bottom - inset / 2).toInt()
        val pixels = ys.flatMap { y -> xs.map { x -> bitmap.getPixel(x, y) } }
        val fill = pixels.groupingBy { it }.eachCount().maxBy { it.value }.key
        return pixels.any { p -> listOf(16, 8, 0).any { abs((p shr it and 0xFF) - (fill shr it and 0xFF)) > 64 } }
    }

    /** The filled share of the progress bar, read from the screen: the bar is the row with the most track colour. */
    private fun progress(): Float {
        val bitmap = drawWindow()
        val inset = (24 * activity().resources.displayMetrics.density).toInt() + 4
        val span = inset until bitmap.width - inset
        if (barRow < 0) barRow = (0 until bitmap.height / 2).maxBy { y -> span.count { bitmap.getPixel(it, y) == TRACK } }
        return span.count { bitmap.getPixel(it, barRow) != TRACK }.toFloat() / span.count()
    }

    private var barRow = -1

    private companion object {
        const val TRACK = 0xFFF2F2F2.toInt()
    }
}
