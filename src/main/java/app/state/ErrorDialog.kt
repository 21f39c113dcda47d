package app.state

import A.a
import A.b
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
 * The default properties ignore back presses and outside taps, so only the button calls
 * onDismissRequest. The caller must stop composing the dialog there, or it stays on screen.
 */
@Composable
fun ErrorDialog(
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    throwable: Throwable?,
    message: String = "Something went wrong",
    buttonText: String = "OK",
    onDismissRequest: () -> Unit,
) {
    // Keyed on throwable, so the error is reported once per distinct throwable rather than on
    // every recomposition. A null throwable reports nothing.
    LaunchedEffect(throwable) {
        throwable?.let { ErrorReporter.report(it) }
    }

    Dialog(onDismissRequest = onDismissRequest, properties = properties) {
        Card(
            modifier = Modifier.fillMaxWidth().b().a(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.I()),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.g()
            ) {
                Text(
                    text = "Error",
                    color = MaterialTheme.colorScheme.l(),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.b(),
                    textAlign = TextAlign.a()
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = message,
                    modifier = Modifier.padding(vertical = 16.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.g(),
                    textAlign = TextAlign.a()
                )
                Spacer(modifier = Modifier.height(8.dp))
                GradientButton(
                    text = buttonText, modifier = Modifier.fillMaxWidth(), onClick = onDismissRequest
                )
            }
        }
    }
}

/**
 * The throwable is non-null here, so it is always reported through ErrorDialog.
 */
@Composable
fun ThrowableErrorDialog(
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    throwable: Throwable,
    buttonText: String = "OK",
    onDismissRequest: () -> Unit,
) {
    // An ApiException gets its code in front, e.g. code 500 with message "Timeout" gives "500:
    // Timeout". Other throwables without a message fall back to the same default text as
    // ErrorDialog.
    val message = when (throwable) {
        is ApiException -> "${throwable.code}: ${throwable.message}"
        else -> throwable.message ?: "Something went wrong"
    }
    ErrorDialog(
        properties = properties,
        throwable = throwable,
        message = message,
        buttonText = buttonText,
        onDismissRequest = onDismissRequest
    )
}
