/*
 * Drives the professional profiles screens end to end against the test server through Compose
 * semantics. Tests seed profiles over HTTP with the signed-in token, walk Home to Account to the
 * profiles list, and fill the lazily composed form by scrolling each field into view. They then
 * check both the screen and the profiles the server stored. CV upload is simulated by answering
 * the platform document picker with a text file.
 */
package app.dorvedex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import testsupport.AppTest
import java.io.File

class ProfileJobsTest : AppTest() {

    /** The list's title: the list is showing. */
    private val LIST = "Professional\nProfiles"

    /**
     * Only valid after signedInUser has stored a token. Otherwise the `!!` throws.
     */
    private val token get() = storage.getAccessToken()!!

    /** The user's profiles as the server keeps them. */
    private fun profiles(): List<JsonObject> {
        // Reads the stored profiles straight from the server at the base URL system property,
        // bypassing the app, so assertions check what was actually saved.
        val connection = java.net.URL(System.getProperty("proposaic.baseUrl") + "/user/profiles").openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return Json.parseToJsonElement(connection.inputStream.bufferedReader().readText()).jsonArray.map { it.jsonObject }
    }

    private fun JsonObject.list(key: String) = (get(key) as JsonArray).map { it.jsonObject }
    /**
     * Returns a primitive's content as text, so JSON booleans and enums come back as strings such
     * as "true" or "NATIVE".
     */
    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content

    /** Home → Account → the profiles item. */
    private fun openProfiles() {
        launch()
        // Waits up to ten seconds for the Account button, since home loads asynchronously after
        // launch.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Account")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Account").performClick()
        click("Professional Profile")
    }

    /** The list's add button: the one clickable node without text or description. */
    private fun clickAdd() {
        // Every string contains "", so `!hasText("", substring = true)` excludes any node with
        // text at all. Together with the missing content description, this leaves the icon-only
        // add button.
        val add = hasClickAction() and !hasText("", substring = true) and !SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)
        compose.waitUntil(10_000) { compose.onAllNodes(add).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(add).performClick()
        // The title field's label confirms that the form, not the list, is now showing.
        waitForText("Enter Title")
    }

    /** Scrolls the form to the node showing [text] (lazy rows are composed only when reached). */
    private fun reach(text: String) {
        // The form has a single scrollable node, and scrolling it to the target composes the lazy
        // row that holds the text.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
        compose.waitForIdle()
    }

    private fun fill(label: String, value: String) {
        reach(label)
        // Matches the editable field whose text contains the label, so the label alone identifies
        // the field.
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextInput(value)
        compose.waitForIdle()
    }

    private fun tap(text: String) {
        reach(text)
        click(text)
    }

    /** Taps the upload button and answers Android's document picker with a CV text file. */
    private fun pickCv(content: String) {
        // The CV is written as a real file in the app's cache, so the app can read it through a
        // file URI.
        val cv = File(RuntimeEnvironment.getApplication().cacheDir, "cv.txt").apply { writeText(content) }
        click("Upload your CV to fill the form")
        val shadow = Shadows.shadowOf(activity())
        // Takes the intent the upload button started and checks that it is the open-document
        // picker before answering it.
        val picker = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Returns RESULT_OK with the file's URI as the chosen document.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cv)))
    }

    private fun shown(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listShowsTheUsersProfilesWithTitleAndHeadline() {
        signedInUser()
        // Profiles are created through the server API, so the test covers only how the list shows
        // them.
        post("/user/profiles", """{"title":"Android Developer","headline":"Kotlin and Compose"}""", token = token)
        post("/user/profiles", """{"title":"Technical Writer"}""", token = token)
        openProfiles()
        text("Android Developer")
        text("Kotlin and Compose")
        text("Technical Writer")
        screenshot("profiles-list")
    }

    @Test
    fun aProfileTheAppCannotReadShowsTheLoadErrorDialog() {
        signedInUser()
        // A language this version of the app doesn't know makes the list unreadable.
        post("/user/profiles", """{"title":"Translator","languages":[{"language":"SWEDISH","proficiency":"NATIVE"}]}""", token = token)
        openProfiles()
        text("Unable to load your professional profiles", substring = true)
        screenshot("profiles-load-error")
        // After OK the profiles screen is left and the entry point shows again, with the
        // unreadable profile nowhere on screen.
        click("OK")
        text("Professional Profile")
        assertFalse(shown("Translator"))
    }

    @Test
    fun addCreatesTheProfileFromEverySectionAndReturnsToTheList() {
        signedInUser()
        openProfiles()
        text("No Professional Profiles")
        clickAdd()
        fill("Enter Title", "Data Engineer")
        fill("Enter headline", "Pipelines at scale")
        fill("Position", "Lead Engineer")
        fill("Company", "Acme")
        // Tapping a section header opens it, which adds a blank entry with its fields.
        tap("Education")
        fill("Institution", "TU Delft")
        fill("Degree", "MSc")
        tap("Languages")
        // Tapping the proficiency shows the choices, and "Native" is stored as NATIVE.
        tap("Beginner")
        click("Native")
        tap("Link")
        fill("Label (e.g. Portfolio)", "GitHub")
        fill("URL", "https://github.com/jane")
        screenshot("profile-add-form")
        tap("Save Profile")
        // Saving returns to the list, identified by its two-line title.
        waitForText(LIST)
        text("Data Engineer")
        text("Pipelines at scale")

        val saved = profiles().single()
        assertEquals("Data Engineer", saved.str("title"))
        assertEquals("Lead Engineer", saved.list("experience").single().str("position"))
        assertEquals("Acme", saved.list("experience").single().str("company"))
        assertEquals("TU Delft", saved.list("education").single().str("institutionName"))
        assertEquals("NATIVE", saved.list("languages").single().str("proficiency"))
        assertEquals("https://github.com/jane", saved.list("links").single().str("url"))
    }

    @Test
    fun anUploadedCvFillsTheFormAndTheSnackbarScrollsToSubmit() {
        signedInUser()
        openProfiles()
        clickAdd()
        pickCv(
            """
            Senior Android Developer
            Kotlin and Compose for ten years
            Experience
            Lead Developer | Nortel | 2021-03 - present
            Led the app team
            Education
            BSc Computer Science | TU Delft | 2012 - 2016
            Languages
            Dutch - Native
            Links
            GitHub: https://github.com/jane
            """.trimIndent()
        )
        waitForText("Profile autofilled", substring = true)
        screenshot("profile-autofilled")
        text("Senior Android Developer")
        // After autofill the form is long enough that Save is off screen until the snackbar action
        // scrolls to it.
        assertFalse(shown("Save Profile"))
        click("Scroll to Submit")
        compose.waitUntil(5_000) { shown("Save Profile") }
        compose.onAllNodesWithText("Save Profile")[0].assertIsDisplayed()
        reach("TU Delft")
        reach("Dutch")
        reach("https://github.com/jane")
        tap("Save Profile")
        waitForText(LIST)
        text("Kotlin and Compose for ten years")

        val saved = profiles().single()
        assertEquals("Nortel", saved.list("experience").single().str("company"))
        // A date range ending in "present" is saved as a current position, and "Dutch" becomes
        // DUTCH.
        assertEquals("true", saved.list("experience").single().str("isCurrent"))
        assertEquals("DUTCH", saved.list("languages").single().str("language"))
    }

    @Test
    fun aCvTheServerCannotReadShowsItsDialogAndLeavesTheFormEmpty() {
        signedInUser()
        openProfiles()
        clickAdd()
        // A file with only blank lines cannot be read, so the error dialog appears and no autofill
        // happens.
        pickCv("\n\n")
        text("We couldn't read your CV", substring = true)
        click("OK")
        text("Enter Title")
        assertFalse(shown("Profile autofilled", substring = true))
    }

    @Test
    fun editLoadsTheProfileSavesItAndDeletesIt() {
        signedInUser()
        post(
            "/user/profiles",
            """{"title":"Backend Engineer","headline":"Go and Kotlin",
               "experience":[{"company":"Acme","position":"Staff Engineer","isCurrent":true,"description":"APIs"}],
               "education":[{"institutionName":"MIT","degree":"BSc"}],
               "links":[{"label":"Blog","url":"https://jane.dev"}]}""",
            token = token
        )
        openProfiles()
        click("Backend Engineer")
        waitForText("Backend Engineer")
        // Reaching each entry proves the edit form loaded every saved section.
        reach("Staff Engineer")
        // Sections with entries open; Languages has none and stays closed.
        reach("MIT")
        reach("https://jane.dev")
        assertFalse(shown("Beginner"))
        screenshot("profile-edit-form")
        reach("Go and Kotlin")
        // Replaces the headline's whole text rather than appending to it.
        compose.onNode(hasSetTextAction() and hasText("Go and Kotlin")).performTextReplacement("Go and Kotlin and Rust")
        tap("Save Changes")
        text("Profile Saved")
        click("OK")
        waitForText(LIST)
        text("Go and Kotlin and Rust")
        assertEquals("Go and Kotlin and Rust", profiles().single().str("headline"))
        // Education is read again from the server to show that editing the headline kept the other
        // sections.
        assertEquals("MIT", profiles().single().list("education").single().str("institutionName"))

        click("Backend Engineer")
        reach("Go and Kotlin and Rust")
        // Delete is reached from the edit form and ends, after its confirmation, on the empty
        // list.
        tap("Delete Profile")
        text("Profile Deleted")
        click("OK")
        text("No Professional Profiles")
        assertTrue(profiles().isEmpty())
    }

    @Test
    fun theFormRequiresATitleAndDropsBlankRowsAndABlankHeadline() {
        signedInUser()
        openProfiles()
        clickAdd()
        tap("Save Profile")
        // Saving without a title shows the error and sends nothing to the server.
        reach("Title is required")
        assertTrue(profiles().isEmpty())

        fill("Enter Title", "Designer")
        assertFalse(shown("Title is required"))
        fill("Enter headline", "   ")
        // Opening Education and Link adds a blank row to each; Experience starts open with one.
        tap("Education")
        tap("Link")
        tap("Save Profile")
        waitForText(LIST)
        text("Designer")

        val saved = profiles().single()
        // A blank headline is left out of the stored JSON entirely. An explicit JSON null would be
        // a JsonNull element, not Kotlin null.
        assertEquals(null, saved["headline"])
        assertTrue(saved.list("experience").isEmpty())
        assertTrue(saved.list("education").isEmpty())
        assertTrue(saved.list("links").isEmpty())
    }

    @Test
    fun anExperienceWithOnlyACompanyIsKept() {
        signedInUser()
        openProfiles()
        clickAdd()
        fill("Enter Title", "Consultant")
        fill("Company", "Acme")
        tap("Save Profile")
        waitForText(LIST)
        assertEquals("Acme", profiles().single().list("experience").single().str("company"))
    }
}
