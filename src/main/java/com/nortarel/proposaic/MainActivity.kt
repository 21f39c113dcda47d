package com.nortarel.proposaic

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions
import ui.AppRoot

class MainActivity : ComponentActivity() {

    // Deep link intent waiting to be handled by the navigation graph.
    private val intentState = mutableStateOf<Intent?>(
        null,
        structuralEqualityPolicy()
    )

    // Latest shared text together with the time it was received.
    private val sharedTextState = mutableStateOf<Pair<String, Long>?>(
        null,
        structuralEqualityPolicy()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enable edge-to-edge
        enableEdgeToEdge()
        
        // Disable the system-applied contrast scrim on API 29+.
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
        }

        captureSharedText(intent)

        setContent {
            renderContent()
        }
        
        // The launch intent's deep link is not queued: the NavController handles it itself when
        // its graph is set (once, not again after a configuration change).
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Receive deep links while the activity is already running
        setIntent(intent)
        captureSharedText(intent)
        
        if (intent.data != null) {
            intentState.value = intent
        }
    }

    private fun captureSharedText(intent: Intent?) {
        val sharedText = when {
            // The extra forwarded by ShareEntryActivity takes precedence over a direct ACTION_SEND
            // text.
            intent?.hasExtra("shared_text") == true -> intent.getStringExtra("shared_text")
            intent?.action == Intent.ACTION_SEND && intent?.type == "text/plain" ->
                intent?.getStringExtra(Intent.EXTRA_TEXT)
            else -> null
        } ?: return

        // The timestamp makes a repeated identical share a new value, so the structural equality
        // policy still reports a change.
        sharedTextState.value = sharedText to System.currentTimeMillis()
    }

    @Composable
    private fun renderContent() {
        val navController = rememberNavController()

        val currentIntent = intentState.value

        // Keyed on the pending intent so each new deep link restarts the effect; the state is read
        // again inside to act on the current value.
        LaunchedEffect(currentIntent) {
            val intentToProcess = intentState.value

            if (intentToProcess != null) {
                intentToProcess.data?.let { uri ->
                    navController.navigate(NavDeepLinkRequest.Builder.fromUri(uri).build(), navOptions {
                        // Avoids stacking a duplicate of the destination already on top and brings
                        // back the target's saved state.
                        launchSingleTop = true
                        restoreState = true
                    })
                }

                // Clear the handled intent so it is not processed again.
                intentState.value = null
            }
        }

        AppRoot(
            sharedText = sharedTextState.value?.first,
            epochMs = sharedTextState.value?.second ?: 0L,
            navController = navController
        )
    }
}
