/*
 * Turns a plain-text share into an intent for MainActivity that carries the text under
 * shared_text, starts it, and finishes at once.
 */
package com.nortarel.proposaic

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

class ShareEntryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedText = when {
            intent?.action == Intent.ACTION_SEND && intent?.type == "text/plain" ->
                intent?.getStringExtra(Intent.EXTRA_TEXT)
            else -> null
        }

        val mainIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("shared_text", sharedText)
            // With both flags, a running MainActivity is brought to the front and receives this
            // intent in onNewIntent.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(mainIntent)
        finish()
    }
}
