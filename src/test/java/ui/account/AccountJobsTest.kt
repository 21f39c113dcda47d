/*
 * Runs the signed-out account jobs end to end against the replacement server, on a fixed 411 by
 * 891 dp screen so that layouts and screenshots repeat. Each test first seeds storage or the
 * server, then launches MainActivity and drives it through AppTest's helpers. Field errors are
 * found by their leading asterisk, password fields by their Password semantics and editable fields
 * by their current text. Relaunching inside one test keeps storage, which several tests use to
 * check that a state survives.
 */
package ui.account

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.nortarel.proposaic.MainActivity
import credentials.CredentialClient
import credentials.GoogleAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import testsupport.AppTest
import testsupport.TestServer

/** The signed-out account jobs: onboarding, register, email verification, log in, Google sign-in, password reset. */
@Config(qualifiers = "w411dp-h891dp")
class AccountJobsTest : AppTest() {
    /**
     * The onboarding slide titles in order; the first test walks through them by index.
     */
    private val slides = listOf("Cover letters written in one minute", "Keep your professional profiles in one place for reuse", "Refine every draft until it sounds just like you")

    /**
     * True when no node shows exactly this text; used to check that a screen or message has left.
     */
    private fun gone(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isEmpty()

    /** An account on the server that this device is not signed in to. */
    private fun account(): String = signedInUser().also { storage.saveToken(null) }

    /** The illustration pager and the text pager show the same slide. */
    private fun assertPagersInStep() {
        compose.waitForIdle()
        val offsets = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.HorizontalScrollAxisRange].value() }
        // Exactly two horizontally scrolling nodes, whose scroll positions must agree within one
        // unit.
        assertEquals(2, offsets.size); assertEquals(offsets[0], offsets[1], 1f)
    }

    /**
     * Aimed explicitly at MainActivity, so the URL arrives as an opened link would, without intent
     * resolution.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    private fun logIn(email: String, password: String) {
        type("Enter your Email", email)
        type("Enter your Password", password)
        click("Login")
    }

    @Test
    fun onboardingSlidesThenLoginAndNotAgain() {
        val first = launch()
        text(slides[0]); click("Next")
        waitForText(slides[1]); assertTrue(gone(slides[0])); assertPagersInStep()
        click("Back")
        waitForText(slides[0]); assertPagersInStep(); click("Next"); waitForText(slides[1]); click("Next")
        // The last slide has no Next; its button reads Get started instead.
        waitForText(slides[2]); assertTrue(gone("Next"))
        screenshot("onboarding-last-slide")
        click("Get started")
        waitForText("Welcome! 👋")
        assertTrue(storage.isNavigationReady())
        // Closing and relaunching keeps storage, so the second launch goes straight to the welcome
        // screen without any slide.
        first.close()
        launch()
        waitForText("Welcome! 👋")
        assertTrue(gone(slides[0]))
    }

    @Test
    fun registerChecksEachFieldThenAsksToVerify() {
        // Skips the slides, as on a device that has already seen them.
        storage.markNavigationReady()
        launch()
        click("Sign Up")
        waitForText("Join Proposaic 🚀")
        click("Sign Up")
        // Submitting empty shows all four required-field errors at once.
        listOf("First name is required", "Last name is required", "Email is required", "Password is required").forEach { error(it) }
        type("Enter your First name", "Ann"); type("Enter your Last name", "Lee")
        type("Enter your Email", "ann@nowhere"); type("Enter your Password", PASSWORD)
        click("Sign Up")
        error("Enter a valid email address")
        // The fields now filled no longer report errors, while the bad email still does.
        assertTrue(gone("*First name is required"))
        screenshot("register-errors")
        val email = TestServer.email("ann")
        // Replaces the email by finding the field through the text it now holds.
        compose.onNode(field("ann@nowhere", substring = true)).performTextReplacement(email)
        click("Sign Up")
        waitForText("Verify Your Email")
        text(email)
        // Registering signs the device in: a token is stored although the email isn't verified
        // yet.
        assertTrue(storage.getAccessToken() != null)
    }

    @Test
    fun verificationPromptResendsWithCooldownAndReportsFailure() {
        val email = signedInUser(verified = false)
        val app = launch()
        waitForText("Verify Your Email"); text(email)
        screenshot("verification-prompt")
        val mails = server.outbox.size
        // With the clock frozen, one frame after the click shows the sending state before the
        // request finishes.
        compose.mainClock.autoAdvance = false
        text("Resend Verification Email").performClick()
        compose.mainClock.advanceTimeByFrame()
        text("Sending...")
        compose.mainClock.autoAdvance = true
        waitForText("You can resend the email again shortly.")
        // Exactly one more mail, and the button stays disabled through the cooldown.
        assertEquals(mails + 1, server.outbox.size)
        text("Resend Verification Email").assertIsNotEnabled()
        // Running the paused main looper 61 seconds ahead lets the cooldown expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        compose.waitUntil { gone("You can resend the email again shortly.") }
        // Verified elsewhere: the server refuses to resend, and the failure shows in the snackbar.
        post("/confirmEmail", "token=" + server.lastLink(email, "verify-email")!!.substringAfter("token="), "application/x-www-form-urlencoded")
        click("Resend Verification Email")
        waitForText("Failed to resend verification email. Please try again later.")
        // Coming back to the app re-checks the account and moves on.
        app.moveToState(Lifecycle.State.STARTED); app.moveToState(Lifecycle.State.RESUMED)
        waitForText("Welcome Back")
    }

    @Test
    fun verificationLinkVerifiesAndMovesOnFromThePrompt() {
        val email = signedInUser(verified = false)
        val prompt = launch()
        waitForText("Verify Your Email")
        // The prompt's activity is closed, so the link opens in a fresh launch.
        prompt.close()
        launch(link(server.lastLink(email, "verify-email")!!))
        waitForText("Email verification successful!")
        screenshot("email-verified")
        click("Continue")
        // Both the success screen and the prompt must leave before the signed-in screen is
        // checked.
        compose.waitUntil(10_000) { gone("Continue") && gone("Verify Your Email") }
        text("Welcome Back")
    }

    @Test
    fun logInChecksFieldsRefusesWrongPasswordThenSignsIn() {
        val email = account()
        launch()
        click("Login")
        error("Email is required"); error("Password is required")
        logIn("jane@", "x")
        error("Enter a valid email address")
        // The wrong password, x, stays in place, so this attempt is refused.
        compose.onNode(field("jane@", substring = true)).performTextReplacement(email)
        click("Login")
        waitForText("Unable to sign in", substring = true)
        screenshot("login-wrong-password")
        click("OK")
        // A refused sign-in stores no token.
        assertNull(storage.getAccessToken())
        compose.onAllNodes(secret)[0].performTextReplacement(PASSWORD)
        click("Login")
        // Not yet onboarded on the server: the questionnaire comes first.
        waitForText("Skip")
        assertTrue(storage.getAccessToken() != null)
    }

    @Test
    fun googleSignInPostsTheTokenAndSignsIn() {
        val email = TestServer.email("google")
        // The Google account is swapped in for this test and restored in finally, even on failure,
        // so other tests see the account they expect.
        val held = CredentialClient.account
        // The nanoTime suffix gives a new Google identity on every run.
        CredentialClient.account = GoogleAccount("1${System.nanoTime()}", email, "Gia", "Goo")
        try {
            storage.markNavigationReady()
            launch()
            compose.onNodeWithContentDescription("Sign In with Google").performClick()
            // A new account starts with the questionnaire.
            waitForText("Skip")
            // Asks the server directly, with the stored token, whether the new account carries the
            // Google email.
            assertTrue(get("/account", storage.getAccessToken()!!).contains(email))
        } finally {
            CredentialClient.account = held
        }
    }

    @Test
    fun forgotPasswordResetsThroughTheLink() {
        val email = account()
        val first = launch()
        click("Forgot your password?")
        click("Send Link")
        // Send Link checks the email field the same way the login form does.
        error("Email is required")
        type("Enter your Email", "nobody@")
        click("Send Link")
        error("Enter a valid email address")
        compose.onNode(field("nobody@", substring = true)).performTextReplacement(email)
        click("Send Link")
        waitForText("A password reset link has been sent to your email.")
        click("OK")
        first.close()
        // The reset link from the server's outbox opens in a fresh launch.
        launch(link(server.lastLink(email, "reset-password")!!))
        click("Confirm New Password")
        error("New password is required"); error("Please confirm your new password")
        type("Enter new Password", "NewSecret1"); type("Confirm new Password", "Other1")
        click("Confirm New Password")
        error("Passwords do not match")
        screenshot("reset-password-mismatch")
        // The second password field: only the confirmation is corrected to match.
        compose.onAllNodes(secret)[1].performTextReplacement("NewSecret1")
        click("Confirm New Password")
        waitForText("Your password has been reset successfully.")
        click("OK")
        // After the reset, the old password is refused and the new one is accepted.
        logIn(email, PASSWORD)
        waitForText("Unable to sign in", substring = true)
        click("OK")
        compose.onAllNodes(secret)[0].performTextReplacement("NewSecret1")
        click("Login")
        // Success shows as the login screen's heading leaving.
        compose.waitUntil(10_000) { gone("Welcome! 👋") }
    }

    /**
     * Editable nodes whose text contains shown; substring matching is the default here.
     */
    private fun field(shown: String, substring: Boolean = true) = hasSetTextAction() and hasText(shown, substring)
    private val secret = SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)

    /** A field's error shows under it as "*message". */
    private fun error(message: String) = text("*$message")

    /**
     * A plain GET with the bearer token; reading the stream throws on an error status, which fails
     * the test.
     */
    private fun get(path: String, token: String): String {
        val connection = java.net.URL(System.getProperty("proposaic.baseUrl") + path).openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return connection.inputStream.bufferedReader().readText()
    }
}
