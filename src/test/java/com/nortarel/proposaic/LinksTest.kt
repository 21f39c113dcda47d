/*
 * Shares plain text into the app while it is already open and signed in. ShareEntryActivity must
 * finish at once and forward to MainActivity. Delivering that forwarded intent to the running
 * MainActivity opens the generate screen filled with the shared text.
 */
package com.nortarel.proposaic

import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

class LinksTest : AppTest() {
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
        // The entry activity is taken through to destroyed so it doesn't stay open beside
        // MainActivity.
        entry.pause().stop().destroy()
        assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
        // Kept before the forwarded intent replaces it, so the last step can put it back.
        val launched = activity().intent
        main.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, forwarded) }
        text("Generate New", substring = true)
        text(job)
        screenshot("shared-text-generate")
        // ActivityScenario knows its activity by the launch intent, which onNewIntent replaced.
        main.onActivity { it.intent = launched }
    }
}
