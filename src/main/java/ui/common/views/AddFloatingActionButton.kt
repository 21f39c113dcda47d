/*
 * Draws a round, shadowed, gradient-filled add button with a centered icon that calls onClick when
 * tapped.
 */
package ui.common.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import proposaic.composeapp.generated.resources.Res
import app.resources.addIcon
import app.ui.theme.horizontalGradientBackground
import org.jetbrains.compose.resources.painterResource

/**
 * Sizes are fixed: a 68dp circle with 4dp shadow elevation plus 8dp end padding takes 76dp of
 * width.
 */
@Composable
fun AddFloatingActionButton(onClick: () -> Unit) {
    // Padding comes first so the 8dp end gap sits outside the shadow and tap area. The clip comes
    // before the gradient and clickable, so the fill and press ripple stay inside the 68dp circle.
    Box(
        modifier = Modifier
            .padding(end = 8.dp)
            .shadow(4.dp, shape = CircleShape)
            .size(68.dp)
            .clip(CircleShape)
            .horizontalGradientBackground()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Centered by contentAlignment, the 35dp icon leaves (68 - 35) / 2 = 16.5dp of gradient on
        // each side.
        Image(
            painter = painterResource(Res.drawable.addIcon),
            contentDescription = null,
            modifier = Modifier.size(35.dp)
        )
    }
}
