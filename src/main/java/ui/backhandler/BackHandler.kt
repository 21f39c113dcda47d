package ui.backhandler

import androidx.activity.compose.BackHandler as PlatformBackHandler
import androidx.compose.runtime.Composable

/**
 * Composable that invokes [onBack] when the system back action is
 * triggered.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Forwards both arguments unchanged to PlatformBackHandler.
    PlatformBackHandler(enabled, onBack)
}
