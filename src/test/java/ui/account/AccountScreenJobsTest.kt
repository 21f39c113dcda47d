/*
 * Robolectric Compose tests that drive the signed-in account jobs end to end against the server at
 * proposaic.baseUrl. Each test makes a user with signedInUser, launches the app, opens Account
 * from Home, and then works that screen. The helpers here find nodes by exact text or by editable
 * field, press the clickable node where a label is shared, and check a fully signed-out state in
 * which the token is cleared and onboarding is reset. deleteElsewhere talks to the server directly
 * over HTTP, so the app's next call finds its session refused.
 */
package ui.account

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import testsupport.AppTest

/** The signed-in account jobs: the account screen, change password, delete account, log out and a refused session. */
@Config(qualifiers = "w411dp-h891dp")
class AccountScreenJobsTest : AppTest() {
    /**
     * True only when no node shows exactly this text; it checks once and does not wait.
     */
    private fun gone(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isEmpty()

    /**
     * Field errors are shown with a leading asterisk, so "Email is required" is looked up as
     * "*Email is required".
     */
    private fun error(message: String) = text("*$message")

    /** The button, where a screen's title shows the same words. */
    private fun press(label: String) {
        // Waits first so that the node exists before onNode, which fails the test if no node or
        // more than one node matches.
        waitForText(label)
        compose.onNode(hasClickAction() and hasText(label)).performClick()
        compose.waitForIdle()
    }

    /**
     * The match is a substring of the field's text, so a field is found by its placeholder while
     * empty, and by the value typed into it afterwards.
     */
    private fun field(shown: String) = compose.onNode(hasSetTextAction() and hasText(shown, substring = true))

    private fun openAccount() {
        waitForText("Welcome Back")
        // Home's account entry is an icon, so it is found by content description rather than by
        // text.
        compose.onNodeWithContentDescription("Account").performClick()
        waitForText("Account Details")
    }

    /** Ends the session on the server, as deleting the account on another device does. */
    private fun deleteElsewhere(email: String, token: String) {
        // Sends PUT /account with isDeleted true under the user's own bearer token; check fails
        // the test unless the server answers 200.
        val connection = java.net.URL(System.getProperty("proposaic.baseUrl") + "/account").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.outputStream.use { it.write("""{"email":"$email","isDeleted":true}""".toByteArray()) }
        check(connection.responseCode == 200)
    }

    private fun assertSignedOutAtLogin() {
        waitForText("Welcome! 👋")
        assertNull(storage.getAccessToken())
        // Signing out also resets the local onboarding flag, so the next sign-in starts onboarding
        // again.
        assertFalse(storage.isOnboardingCompletedLocally())
        // Nothing is left under Login: back leaves the app.
        activity().onBackPressedDispatcher.onBackPressed()
        assertTrue(activity().isFinishing)
    }

    @Test
    fun accountShowsTheUserAndItsItems() {
        val email = signedInUser("Ada")
        launch()
        openAccount()
        text("Ada Doe"); text(email)
        text("Professional Profile"); text("Delete Account"); text("Log Out")
        // A verified user isn't offered verification, and without a profile there is no Change Password.
        assertTrue(gone("Verify Email")); assertTrue(gone("Change Password"))
        screenshot("account")
        click("Professional Profile")
        waitForText("Professional\nProfiles")
    }

    @Test
    fun changePasswordChecksRefusesWrongOldThenChanges() {
        val email = signedInUser("Cid")
        // Gives the user a profile, because Change Password is only offered once a profile exists.
        post("/user/profiles", """{"title":"Engineer"}""", token = storage.getAccessToken())
        launch()
        openAccount()
        click("Change Password")
        waitForText("Enter old Password")
        press("Change Password")
        // Submitting the empty form shows all three required-field errors at once.
        error("Old password is required"); error("New password is required"); error("Please confirm your new password")
        field("Enter old Password").performTextInput("wrong")
        field("Enter new Password").performTextInput("Fresh123")
        field("Confirm new Password").performTextInput("Fresh124")
        press("Change Password")
        error("Passwords do not match")
        screenshot("change-password-mismatch")
        // The fields are reached by position: the third is Confirm, which now reads Fresh124; the
        // first, used further down, is the old password.
        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("Fresh123")
        press("Change Password")
        // The form is now valid, so the server checks the old password "wrong" and refuses it in a
        // dialog.
        waitForText("Old password is incorrect", substring = true)
        click("OK")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(PASSWORD)
        press("Change Password")
        waitForText("Password changed successfully")
        click("OK")
        waitForText("Account Details")
        // A fresh login with Fresh123 against the server confirms that the change took effect
        // there.
        post("/login", """{"email":"$email","password":"Fresh123"}""")
    }

    @Test
    fun deleteAccountNeedsTheAccountsEmailThenLogin() {
        val email = signedInUser("Dee")
        launch()
        openAccount()
        click("Delete Account")
        waitForText("Are you sure", substring = true)
        press("Delete Account")
        error("Email is required")
        field("Enter your Email").performTextInput("someone@example.com")
        press("Delete Account")
        error("Email doesn't match your account email")
        // The field is found by the wrong address typed into it, and its text is replaced with the
        // account's own email.
        field("someone@example.com").performTextReplacement(email)
        press("Delete Account")
        waitForText("Account Deleted")
        screenshot("account-deleted")
        click("Close")
        waitForText("Welcome! 👋")
        assertTrue(gone("Account Details"))
        // The deleted account is tried at Login and must be refused.
        field("Enter your Email").performTextInput(email)
        field("Enter your Password").performTextInput(PASSWORD)
        click("Login")
        waitForText("Unable to sign in", substring = true)
        click("OK")
        assertSignedOutAtLogin()
    }

    @Test
    fun logOutLeadsToLoginWithStorageEmptied() {
        signedInUser("Lou")
        launch()
        openAccount()
        click("Log Out")
        assertSignedOutAtLogin()
    }

    @Test
    fun refusedSessionSignsOutAndForgetsTheUsersData() {
        val email = signedInUser("Rae")
        post("/user/profiles", """{"title":"Rae's profile"}""", token = storage.getAccessToken())
        // A second user is made for later, then its token is cleared so that the next line can
        // store the first user's token.
        val other = signedInUser("Max").also { storage.saveToken(null) }
        // Logs the first user in by hand and cuts accessToken out of the raw JSON, taking the text
        // between accessToken":" and the next quote.
        storage.saveToken(post("/login", """{"email":"$email","password":"$PASSWORD"}""").substringAfter("accessToken\":\"").substringBefore('"'))
        launch()
        openAccount()
        click("Professional Profile")
        waitForText("Rae's profile")
        // The profile list has loaded under this session, which the server now ends.
        deleteElsewhere(email, storage.getAccessToken()!!)
        // The next call the app makes is answered 401.
        activity().onBackPressedDispatcher.onBackPressed()
        click("Change Password")
        // The same value goes in all three fields, so validation passes and the request reaches
        // the server.
        listOf("Enter old Password", "Enter new Password", "Confirm new Password").forEach { field(it).performTextInput("Fresh123") }
        press("Change Password")
        waitForText("Welcome! 👋")
        assertNull(storage.getAccessToken())
        // The next user sees only their own data.
        field("Enter your Email").performTextInput(other)
        field("Enter your Password").performTextInput(PASSWORD)
        click("Login")
        // Onboarding was reset by the sign-out, so the second user skips it before reaching Home.
        click("Skip")
        openAccount()
        click("Professional Profile")
        waitForText("No Professional Profiles")
        assertTrue(gone("Rae's profile"))
    }
}
