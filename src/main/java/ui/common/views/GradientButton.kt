/*
 * A full-width, pill-shaped text button drawn on the theme's horizontal gradient. The enabled flag
 * only controls whether clicks are accepted. The button looks the same either way.
 */
package ui.common.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.horizontalGradientBackground

/**
 * The default modifier supplies fillMaxWidth, so a caller who passes its own modifier loses full
 * width unless they add it back.
 */
@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    fontSize: TextUnit = 20.sp,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // A 100dp corner radius on a 56dp height is larger than half the height (28dp), so the ends
    // become full semicircles. Clip comes before the gradient so the fill stays inside the pill.
    Box(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(100.dp))
            .horizontalGradientBackground()
            .clickable(
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The 24dp horizontal padding keeps long text away from the rounded ends. The onPrimary
        // colour assumes the gradient behaves like a primary-coloured surface.
        Text(
            text,
            modifier = Modifier
                .padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium
        )
    }
}
