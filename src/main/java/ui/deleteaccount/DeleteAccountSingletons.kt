/*
 * Holds fixed list-item content for the delete-account list. Each value is a composable lambda
 * with LazyItemScope as its receiver, so it can be passed directly as an item's content.
 */
package ui.deleteaccount

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lambdas are created once when the object is first used, and every LazyColumn that refers to
 * them shares the same instances.
 */
object DeleteAccountSingletons {
    // Bottom spacing after the last list item
    val spacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(100.dp))
    }

    /**
     * The 32 dp spacer inside this item separates the warning from the email field that comes
     * next.
     */
    val confirmationText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Are you sure you want to permanently delete your account? This action cannot be undone and will remove all your data (professional profiles, cover letters, etc.)",
            Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(32.dp))
    }
}
