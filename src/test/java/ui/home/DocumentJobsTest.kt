/*
 * Robolectric Compose tests of the Home document list, the generate form, a document's log and the
 * archive, run against the stub server through AppTest. Each test seeds data directly over HTTP
 * (profiles, generated cover letters, archive and delete calls), then launches the app and checks
 * what it shows. Tests that need more documents than the shared server allows in a day start their
 * own StubServer and point proposaic.baseUrl at it; restoreServer stops that server and restores
 * the shared URL after each test. Race cases hold the server's internal lock, so the app's request
 * waits while the test watches the pending UI.
 */
package ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import app.document.dto.DocumentType
import app.model.SortOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import stub.server.StubServer
import testsupport.AppTest
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

@Config(qualifiers = "w411dp-h891dp")
class DocumentJobsTest : AppTest() {
    /**
     * Set only by roomyUser; while it is null, the test runs on AppTest's shared server.
     */
    private var ownServer: StubServer? = null
    /**
     * Read once when the test is constructed, so it still holds the shared URL after roomyUser
     * overwrites the property.
     */
    private val sharedUrl = System.getProperty("proposaic.baseUrl")

    @After
    fun restoreServer() {
        ownServer?.stop()
        // Restoring the property matters even when no own server was started, because the next
        // test reads it.
        System.setProperty("proposaic.baseUrl", sharedUrl)
    }

    @Test
    fun homeShowsTheUsersDocumentsPagedInTheStoredOrder() {
        val token = roomyUser()
        val profile = profile(token, "Android Developer")
        // "%02d" gives Role 01 to Role 21, so alphabetical order matches numeric order and Role 21
        // sorts last.
        for (n in 1..21) generate(token, profile, "Role %02d".format(n))
        // Stored before launch, so the app's first page request already uses this order.
        storage.saveSortOrder(SortOrder.ALPHABETICAL)
        launch()
        text("Jane!")
        text("Role 01", substring = true)
        // Alphabetical: the newest (Role 21) is not on page 1; it arrives with page 2 at the end of the list.
        assertTrue(gone("Role 21"))
        screenshot("home")
        val list = compose.onNode(hasScrollToIndexAction())
        // Scrolling to the end asks for the next page; waitUntil retries, because
        // performScrollToNode throws until the Role 21 row exists.
        list.performScrollToIndex(21)
        compose.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText("Role 21", substring = true)) }.isSuccess }
        // Each toolbar icon is opened and closed again with back: Settings, Account, then the
        // subscription screen.
        compose.onNodeWithContentDescription("Settings").performClick()
        text("Settings", substring = false)
        back()
        compose.onNodeWithContentDescription("Account").performClick()
        text("Account Details")
        back()
        compose.onNodeWithContentDescription("Subscribe to Storyloom PRO").performClick()
        text("Yearly")
    }

    @Test
    fun homeEmptyStateArchiveAndRefusedDeleteRestoresTheRow() {
        signedInUser()
        val token = storage.getAccessToken()!!
        launch()
        // The user has no documents yet at launch; the two documents below are created on the
        // server only afterwards.
        text("No Documents Yet")
        val profile = profile(token, "Android Developer")
        val alpha = generate(token, profile, "Alpha shop")
        val beta = generate(token, profile, "Beta shop")
        // Going to Settings and back returns to Home, where both new rows are expected before the
        // swipe.
        compose.onNodeWithContentDescription("Settings").performClick()
        text("Settings")
        back()
        swipeAndTap("Beta shop", "Archive")
        compose.waitUntil { gone("Beta shop") }
        // Another device deletes Alpha, so the app's delete gets 404: the message shows and the row comes back.
        assertEquals(200, call("DELETE", "/professionaldocuments/$alpha", token))
        // While the lock is held the server cannot answer, so the row vanishing here is the app's
        // own doing; the 404 is handled once the block exits.
        synchronized(serverLock()) {
            swipeAndTap("Alpha shop", "Delete")
            compose.waitUntil { gone("Alpha shop") }
        }
        text("Document not found")
        text("Alpha shop", substring = true)
        // The archive reached the server, since Beta's id is in the archived list.
        assertTrue(get("/professionaldocuments/archived", token).contains(beta))
    }

    @Test
    fun generateWithAChosenProfileShowsProgressThenTheDocument() {
        signedInUser()
        val token = storage.getAccessToken()!!
        profile(token, "Android Developer")
        profile(token, "Product Designer")
        // The stored type is read at launch, so the form offers a Proposal rather than the Cover
        // Letter seen in the other tests.
        storage.saveDocumentType(DocumentType.PROPOSAL)
        launch()
        clickAdd()
        text("Generate New\nProposal")
        click("Android Developer")
        // Tapping the second profile leaves Product Designer chosen, as the generated text later
        // shows.
        click("Product Designer")
        type("Job description or job link", "Redesign our bakery ordering app")
        type("Proposal Example (Optional)", "Hello team,\nI can help.\nCheers,")
        type("Additional Notes (Optional)", "Available from Monday")
        screenshot("generate")
        // Holding the lock keeps the request pending, so the progress text stays visible long
        // enough to be checked.
        synchronized(serverLock()) {
            click("Generate")
            text("Generating ...")
        }
        text("Proposal – Redesign our bakery ordering app")
        // The generated text names the chosen profile and repeats the notes, which shows that both
        // reached the server.
        text("with my profile \"Product Designer\"", substring = true)
        text("Available from Monday", substring = true)
        screenshot("detail")
    }

    @Test
    fun generateChecksTheFormTakesTheFirstFileAndShowsTheServersLimit() {
        signedInUser()
        val token = storage.getAccessToken()!!
        val profile = profile(token, "Android Developer")
        // These five generations use up the daily allowance the server reports in the final
        // message.
        repeat(5) { generate(token, profile, "Job $it") }
        launch()
        clickAdd()
        text("Generate New\nCover Letter")
        click("Generate")
        text("Job Description or file is required", substring = true)
        // 3 * 1024 * 1024 + 1 = 3,145,729 bytes, one byte over the 3MB limit the app reports.
        pickFiles(File.createTempFile("big", ".txt").apply { writeBytes(ByteArray(3 * 1024 * 1024 + 1) { 'a'.code.toByte() }) })
        text("File size exceeds the limit of 3MB.", substring = true)
        click("OK")
        val job = File.createTempFile("job", ".txt").apply { writeText("Kotlin role at a bank") }
        // Two files are picked; only the first one's name is expected to show.
        pickFiles(job, File.createTempFile("other", ".txt"))
        text(job.name)
        assertTrue(gone("Job Description or file is required"))
        click("Generate")
        // The form is now valid, so the refusal comes from the server's daily limit.
        text("You have used all 5 generations for today", substring = true)
    }

    @Test
    fun generateWithoutAProfileAsksForOne() {
        signedInUser()
        launch()
        clickAdd()
        // This user has no profile, so the form stops before any request is made.
        click("Generate")
        text("Please select a profile")
    }

    @Test
    fun aNewDocumentOffTheFirstPageStillOpens() {
        val token = roomyUser()
        val profile = profile(token, "Android Developer")
        // With 20 older documents in ascending date order, the new one falls beyond the first
        // page; roomyUser supplies the 21 generations this needs.
        for (n in 1..20) generate(token, profile, "Old job $n")
        storage.saveSortOrder(SortOrder.DATE_ASCENDING)
        launch()
        clickAdd()
        type("Job description or job link", "Newest job")
        click("Generate")
        // Generating opens the new document's detail even though Home's first page does not list
        // it.
        text("Cover Letter – Newest job")
        text("Your request")
    }

    @Test
    fun detailShowsTheLogInOrderAndFeedbackReturnsTheRevision() {
        signedInUser()
        val token = storage.getAccessToken()!!
        generate(token, profile(token, "Android Developer"), "Kotlin role")
        launch()
        click("Cover Letter – Kotlin role")
        text("Your request")
        type("What should change?", "Rename to Kotlin Letter")
        click("Send Feedback")
        text("Kotlin Letter")
        text("Your feedback")
        // Scrolling through the log, the entries come into view in this order.
        val order = listOf("Your request", "Cover Letter – Kotlin role", "Your feedback", "Kotlin Letter")
        // For each entry index, scrolls there and records which labels sit at or below the log's
        // top edge, ordered by position. With order A, B, C, D, an entry seen early recurs later,
        // but distinct keeps its first appearance, so the result must read A, B, C, D.
        val log = compose.onNode(hasScrollToIndexAction())
        val seen = mutableListOf<String>()
        for (index in order.indices) {
            log.performScrollToIndex(index)
            compose.waitForIdle()
            // The log's own top edge, taken after each scroll, so offsets are relative to what is
            // in view.
            val top = log.fetchSemanticsNode().boundsInRoot.top
            seen += order.flatMap { label -> compose.onAllNodesWithText(label).fetchSemanticsNodes().map { label to it.boundsInRoot.top - top } }
                .filter { it.second >= 0 }.sortedBy { it.second }.map { it.first }
        }
        assertEquals(order, seen.distinct())
    }

    @Test
    fun archivedDocumentsOpenUnarchiveAndDelete() {
        signedInUser()
        val token = storage.getAccessToken()!!
        val profile = profile(token, "Android Developer")
        val kept = generate(token, profile, "Kept role")
        val gone = generate(token, profile, "Gone role")
        generate(token, profile, "Active role")
        // Archiving is a POST with an empty body; both documents start out archived.
        post("/professionaldocuments/$kept/archive", "", token = token)
        post("/professionaldocuments/$gone/archive", "", token = token)
        launch()
        text("Active role", substring = true)
        assertTrue(gone("Kept role"))
        openArchived()
        click("Cover Letter – Kept role")
        text("Your request")
        back()
        text("Gone role", substring = true)
        assertTrue(gone("Active role"))
        screenshot("archived")
        swipeAndTap("Gone role", "Delete")
        compose.waitUntil { gone("Gone role") }
        // A second delete getting 404 shows that the app's delete reached the server.
        assertEquals(404, call("DELETE", "/professionaldocuments/$gone", token))
        swipeAndTap("Kept role", "Unarchive")
        text("No Archived Documents")
        // Two presses of back: from the archive to Settings, then to Home.
        back()
        back()
        text("Kept role", substring = true)
    }

    @Test
    fun aRefusedDeleteOfAnArchivedDocumentStaysInTheArchive() {
        signedInUser()
        val token = storage.getAccessToken()!!
        val doc = generate(token, profile(token, "Android Developer"), "Old role")
        post("/professionaldocuments/$doc/archive", "", token = token)
        launch()
        openArchived()
        text("Old role", substring = true)
        // The document is already gone on the server, so the app's delete fails and the row must
        // return to the archive.
        assertEquals(200, call("DELETE", "/professionaldocuments/$doc", token))
        synchronized(serverLock()) {
            swipeAndTap("Old role", "Delete")
            compose.waitUntil { gone("Old role") }
        }
        text("Unable to delete your document. Please try again later.")
        click("OK")
        text("Old role", substring = true)
        back()
        back()
        // Home is empty because the only document was deleted on the server.
        text("No Documents Yet")
    }

    /** A signed-in user on a server of its own that allows 30 documents a day, for lists longer than a page. */
    private fun roomyUser(): String {
        val own = StubServer(dailyGenerations = 30).also { ownServer = it }
        // start returns the new server's base URL, which every later request in the test reads
        // from the property.
        System.setProperty("proposaic.baseUrl", own.start())
        val email = signedInUser(verified = false)
        // Takes the token query value from the last verify-email link that the server recorded for
        // this address, and posts it as a form to /confirmEmail.
        post("/confirmEmail", "token=" + own.lastLink(email, "verify-email")!!.substringAfter("token="), "application/x-www-form-urlencoded")
        return storage.getAccessToken()!!
    }

    /**
     * Creates the profile on the server and returns the _id from its JSON answer.
     */
    private fun profile(token: String, title: String) = id(post("/user/profiles", """{"title":"$title"}""", token = token))

    private fun generate(token: String, profileId: String, job: String): String {
        val request = """{"profileId":"$profileId","type":"COVER_LETTER","jobDescription":"$job"}"""
        // Hand-built multipart body with boundary "b" and a single part named request holding the
        // JSON; CRLF line ends are what the multipart format requires.
        val body = "--b\r\nContent-Disposition: form-data; name=\"request\"\r\nContent-Type: application/json\r\n\r\n$request\r\n--b--\r\n"
        return id(post("/professionaldocuments/generate", body, "multipart/form-data; boundary=b", token))
    }

    /**
     * Takes the first "_id" value in the JSON; !! fails the test when there is none.
     */
    private fun id(json: String) = Regex("\"_id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    private fun connect(method: String, path: String, token: String) =
        (URL(System.getProperty("proposaic.baseUrl") + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Authorization", "Bearer $token")
        }

    private fun call(method: String, path: String, token: String) = connect(method, path, token).responseCode

    private fun get(path: String, token: String) = connect("GET", path, token).inputStream.bufferedReader().readText()

    /** Holding the server's lock keeps it from answering, so what shows while it writes can be seen. */
    private fun serverLock(): Any = StubServer::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(server)!!

    private fun gone(title: String) = compose.onAllNodesWithText(title, substring = true).fetchSemanticsNodes().isEmpty()

    private fun openArchived() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Archived Documents"))
        click("Archived Documents")
    }

    private fun back() {
        activity().onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /** The round add button at the bottom of Home (it has no label). */
    private fun clickAdd() {
        val nodes = compose.onAllNodes(hasClickAction())
        // The add button has no text, so among clickable nodes it keeps the square ones (width
        // equals height) and takes the one whose bottom edge is lowest.
        nodes[nodes.fetchSemanticsNodes().withIndex().filter { it.value.size.width == it.value.size.height }.maxBy { it.value.boundsInRoot.bottom }.index]
            .performClick()
        compose.waitForIdle()
    }

    /** Swipes the row left to uncover its actions, then taps the row's [action]. */
    private fun swipeAndTap(title: String, action: String) {
        val row = text(title, substring = true)
        row.performTouchInput { swipeLeft() }
        compose.waitForIdle()
        // Several rows may show the same action label, so the tap goes to the one whose vertical
        // centre is nearest the swiped row's.
        val y = row.fetchSemanticsNode().boundsInRoot.center.y
        val actions = compose.onAllNodesWithText(action)
        val nearest = actions.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index
        actions[nearest].performClick()
        compose.waitForIdle()
    }

    /** Taps the attach link and answers Android's document picker with [files]. */
    private fun pickFiles(vararg files: File) {
        click("Attach Job Description File")
        val shadow = Shadows.shadowOf(activity())
        // Robolectric records the activity the app started; the assertion checks that it asked the
        // document picker for a file.
        val asked = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.action)
        val uris = files.map { Uri.fromFile(it) }
        val answer = Intent().apply {
            // data holds the first file and clipData holds all of them, so the app receives both a
            // single pick and a multiple pick.
            data = uris.first()
            clipData = android.content.ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        }
        // Delivers the result to the activity as if the picker had returned RESULT_OK.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer)
        compose.waitForIdle()
    }
}
