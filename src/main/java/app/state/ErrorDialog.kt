/*
 * Shows a modal error card with a title, a message and one button, and sends any attached
 * throwable to ErrorReporter. ThrowableErrorDialog turns a throwable into message text and hands
 * everything to ErrorDialog, which does the reporting and the layout. Dismissal always goes
 * through onDismiss, which defaults to onDismissRequest. By default back press and outside taps
 * are ignored, so the button is the dismiss path.
 */
package app.state

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import api.auth.ApiException
import ui.common.views.GradientButton
import reporting.ErrorReporter

/**
 * Here error defaults to throwable and onDismiss defaults to onDismissRequest, so callers may pass
 * either name. Only error and onDismiss are read below.
 */
@Composable
fun ErrorDialog(
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    throwable: Throwable? = null,
    message: String = "Something went wrong",
    buttonText: String = "OK",
    onDismissRequest: () -> Unit = {},
    error: Throwable? = throwable,
    onDismiss: () -> Unit = onDismissRequest,
) {
    // Because the effect is keyed on error, each distinct error is reported once rather than on
    // every recomposition. A new error value restarts the effect, and null reports nothing.
    LaunchedEffect(error) {
        error?.let { ErrorReporter.report(it) }
    }

    // The same onDismiss serves both the window's dismiss request and the button, so both paths
    // run identical caller code.
    Dialog(onDismissRequest = onDismiss, properties = properties) {
        Card(
            modifier = Modifier.fillMaxWidth().wrapContentWidth().wrapContentHeight(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Error",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = message,
                    modifier = Modifier.padding(vertical = 16.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                GradientButton(
                    text = buttonText, modifier = Modifier.fillMaxWidth(), onClick = onDismiss
                )
            }
        }
    }
}

@Composable
fun ThrowableErrorDialog(
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    throwable: Throwable,
    buttonText: String = "OK",
    onDismissRequest: () -> Unit = {},
    onDismiss: () -> Unit = onDismissRequest,
) {
    // An ApiException shows its code before its message, so code 404 with message "Not found"
    // gives "404: Not found". Any other throwable uses its own message, or the generic text when
    // that message is null.
    val message = when (throwable) {
        is ApiException -> "${throwable.code}: ${throwable.message}"
        else -> throwable.message ?: "Something went wrong"
    }
    // Passing throwable here lets ErrorDialog's error default pick it up, so the throwable gets
    // reported.
    ErrorDialog(
        properties = properties,
        throwable = throwable,
        message = message,
        buttonText = buttonText,
        onDismiss = onDismiss
    )
}
