package ui.common.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.horizontalGradientBrush

/**
 * A gradient-enhanced snackbar component.
 *
 * This component presents brief notifications with options to perform actions.
 * It features a background gradient and a customizable action button.
 *
 * @param message The text message to display in the snackbar
 * @param actionText Optional text for the action button
 * @param onAction Optional callback triggered when the action button is clicked
 * @param visible Controls the visibility of the snackbar with enter/exit animations
 * @param modifier Optional modifier to customize the layout and behavior of the snackbar
 * @param subMessage Optional second, smaller line under the message
 * @param onDismiss Optional callback triggered when the dismiss action is clicked
 * @param withDismissAction Shows a close icon that hides the snackbar
 */
@Composable
fun GradientSnackbar(
  message: String,
  actionText: String? = null,
  onAction: (() -> Unit)? = null,
  visible: Boolean = true,
  modifier: Modifier = Modifier,
  subMessage: String? = null,
  onDismiss: (() -> Unit)? = null,
  withDismissAction: Boolean = false
) {
  // Set by the dismiss action, so the snackbar hides itself even when no onDismiss is given.
  var dismissed by remember(message) { mutableStateOf(false) }
  // The whole padded box, margin included, enters and leaves with the animation; nothing is laid
  // out while hidden once the exit finishes.
  AnimatedVisibility(visible && !dismissed) {
    // Modifier order matters: the first padding is an outer margin left unpainted, clip and
    // background then shape the gradient, and the last padding insets the content inside it.
    // Moving the first padding after background would paint the margin.
    Box(
      modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 4.dp)
        .clip(RoundedCornerShape(18.dp))
        .background(brush = horizontalGradientBrush())
        .padding(horizontal = 16.dp, vertical = 10.dp),
      contentAlignment = Alignment.Center
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The weight makes the message take whatever width the action leaves, so a long message
        // wraps instead of pushing the action off the row.
        Column(modifier = Modifier.weight(1f)) {
          Text(
            text = message,
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 14.sp
          )
          // The second line is smaller and shown only when given.
          subMessage?.let {
            Text(text = it, color = MaterialTheme.colorScheme.onPrimary, fontSize = 12.sp)
          }
        }

        // The action is only shown when both its label and its callback are given
        if (actionText != null && onAction != null) {
          Spacer(modifier = Modifier.width(8.dp))
          // Clip comes before background so the tint is pill-shaped; clickable comes after
          // padding, so only the padded text area responds. Inside this branch onAction is
          // smart-cast to non-null.
          Text(
            text = actionText,
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
              .clip(RoundedCornerShape(50.dp))
              .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f))
              .padding(horizontal = 10.dp, vertical = 4.dp)
              .clickable { onAction.invoke() }
          )
        }

        if (withDismissAction) {
          Spacer(modifier = Modifier.width(8.dp))
          Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Dismiss",
            tint = MaterialTheme.colorScheme.onPrimary,
            modifier = Modifier
              .size(20.dp)
              .clickable {
                dismissed = true
                onDismiss?.invoke()
              }
          )
        }
      }
    }
  }
}
