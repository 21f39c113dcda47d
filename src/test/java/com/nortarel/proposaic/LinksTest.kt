package com.nortarel.proposaic

import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import testsupport.TestServer

class LinksTest : AppTest() {
    private fun open(link: String) =
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java))

    @Test
    fun verificationLinkOpensItsScreenWithTheToken() {
        // Registered on this device, so signed in and waiting at the verification prompt.
        val email = signedInUser(verified = false)
        open(server.lastLink(email, "verify-email")!!)
        text("Email verification successful!")
        screenshot("link-verify-email")
    }

    @Test
    fun resetLinkOpensItsScreenWithTheToken() {
        val email = TestServer.email()
        post("/register", """{"firstName":"Lin","lastName":"Kay","email":"$email","password":"$PASSWORD"}""")
        post("/requestPasswordReset", """{"email":"$email"}""")
        open(server.lastLink(email, "reset-password")!!)
        type("Enter new Password", "Fresh456")
        type("Confirm new Password", "Fresh456")
        screenshot("link-reset-password")
        click("Confirm New Password")
        text("Your password has been reset successfully.")
        post("/login", """{"email":"$email","password":"Fresh456"}""")
    }

    @Test
    fun sharedTextOpensGenerateWithTheJobDescription() {
        signedInUser()
        val main = launch()
        text("Welcome Back")
        val job = "Senior Kotlin developer for a logistics start-up"
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, job)
        val entry = Robolectric.buildActivity(ShareEntryActivity::class.java, share).setup()
        assertTrue(entry.get().isFinishing)
        val forwarded = shadowOf(entry.get()).nextStartedActivity
        entry.pause().stop().destroy()
        assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
        val launched = activity().intent
        main.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, forwarded) }
        text("Generate New", substring = true)
        text(job)
        screenshot("shared-text-generate")
        // ActivityScenario knows its activity by the launch intent, which onNewIntent replaced.
        main.onActivity { it.intent = launched }
    }
}
