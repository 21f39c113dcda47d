/*
 * A checkbox used only for display: it has no click handling, so the caller owns the checked state
 * and any toggling. When checked it draws a gradient-filled rounded square with a check icon. When
 * unchecked it draws only a 2dp outline.
 */
package ui.common.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import app.resources.checkIcon
import app.ui.theme.horizontalGradientBrush

@Composable
fun GradientCheckbox(
    checked: Boolean,
    size: Dp = 22.dp
) {
    // Both branches build on the same size modifier, so checking or unchecking never changes the
    // footprint.
    val sizeModifier = Modifier.size(size)
    // The gradient fill and the outline use the same 5dp corner radius, so the shape stays the
    // same between states.
    Box(
        modifier = if (checked) sizeModifier.background(brush = horizontalGradientBrush(), shape = RoundedCornerShape(5.dp))
        else sizeModifier.border(2.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center) {
        // With 4dp padding, the icon is limited to at most 14dp inside the default 22dp box.
        if (checked) {
            Image(
                painter = painterResource(Res.drawable.checkIcon),
                contentDescription = "Selected",
                modifier = Modifier.padding(4.dp)
            )
        }
    }
}
