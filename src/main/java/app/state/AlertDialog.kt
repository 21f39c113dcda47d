/*
 * Shows a modal card with a status-colored title, a message and one full-width confirm button. The
 * status picks the title color. One callback, onDismiss, handles both a dismiss request from the
 * dialog window and the button press; it defaults to onDismissRequest, so callers may pass either.
 */
package app.state

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ui.common.views.GradientButton

/**
 * Dialog showing a title colored by [status], a message and a single confirm button.
 */
@Composable
fun AlertDialog(
    settings: DialogProperties = DialogProperties(false, false),
    title: String,
    message: String,
    status: DialogStatus = DialogStatus.INFO,
    confirmText: String = "OK",
    onDismissRequest: () -> Unit = {},
    onDismiss: () -> Unit = onDismissRequest,
) {
    // INFO follows the theme's onSurface color; SUCCESS and WARNING use fixed ARGB colors that do
    // not depend on the theme.
    val statusColor =
        when (status) {
            DialogStatus.INFO -> MaterialTheme.colorScheme.onSurface
            DialogStatus.SUCCESS -> Color(0xFF4CAF50)
            DialogStatus.WARNING -> Color(0xFFFFC107)
        }

    // With the default properties the first two flags, dismissOnBackPress and
    // dismissOnClickOutside, are false, so back presses and outside taps request nothing and the
    // button is the built-in way to call onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = settings,
    ) {
        // wrapContentWidth after fillMaxWidth relaxes the forced full width again, so the card
        // sizes to its content and is centered in the available width.
        Card(
            modifier = Modifier.fillMaxWidth().wrapContentWidth().wrapContentHeight(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Title centered
                Text(
                    text = title,
                    color = statusColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                // Each spacer plus the message's own 16.dp vertical padding gives 24.dp between
                // the message and the text or button next to it.
                Spacer(Modifier.height(8.dp))

                Text(
                    text = message,
                    modifier = Modifier.padding(vertical = 16.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(8.dp))

                // Single confirm button only
                GradientButton(
                    text = confirmText,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onDismiss,
                )
            }
        }
    }
}
