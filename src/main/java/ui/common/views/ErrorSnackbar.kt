/*
 * Shows a snackbar for an error message and logs how it ended. The effect restarts whenever
 * message changes, and a null message shows nothing. onDismiss runs after the snackbar closes; if
 * message changes first, the running effect is cancelled and onDismiss is skipped.
 */
package ui.common.views

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import logging.Logger

@Composable
fun ErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String?,
    duration: SnackbarDuration = SnackbarDuration.Short,
    onDismiss: () -> Unit
) {
    LaunchedEffect(message) {
        message?.let {
            Logger.log("ErrorSnackbar", "Showing Snackbar for error: $it")
            // showSnackbar suspends until the snackbar is dismissed or times out, so the steps
            // below run only afterwards.
            val result = snackbarHostState.showSnackbar(
                message = it, actionLabel = null, duration = duration, withDismissAction = true
            )
            when (result) {
                SnackbarResult.Dismissed -> {
                    Logger.log("ErrorSnackbar", "Snackbar dismissed")
                }

                SnackbarResult.ActionPerformed -> {
                    Logger.log("ErrorSnackbar", "Snackbar action performed")
                }
            }
            onDismiss()
        }
    }
}
