package ui.common.views

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.DrawableScope
import app.resources.generatingDocumentIcon
import org.jetbrains.compose.resources.painterResource

@Composable
fun DocGenerationIndicator() {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the text beside it already states the
        // progress.
        Image(
            painter = painterResource(DrawableScope.generatingDocumentIcon),
            contentDescription = null,
            modifier = Modifier.size(44.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The transition belongs to this composition, so the shimmer restarts whenever the
        // indicator reenters composition.
        val transition = rememberInfiniteTransition(label = "gradient_transition")

        // Animate the gradient offset for the shimmering effect
        val gradientPos by transition.animateFloat(
            initialValue = -1f,
            targetValue = 2f,
            animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 1500, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "gradient_animation"
        )
        // gradientPos runs from -1 to 2, so the 300 px bright band starts anywhere from -300 to
        // 600 px. Reverse mode sweeps it back and forth instead of jumping back to the start.
        Text(
            text = "Generating ...",
            style =
            TextStyle(
                brush =
                Brush.horizontalGradient(
                    listOf(
                        Color(0xFF343B60),
                        Color(0xFF37FFE6),
                        Color(0xFF343B60)
                    ),
                    startX = gradientPos * 300f,
                    endX = gradientPos * 300f + 300f
                ),
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * An overlay that displays a loading indicator over the current screen content.
 * This composable is designed to be used when a longer-running task is in progress.
 * It applies a semi-transparent gradient scrim that swallows clicks and centers a
 * [DocGenerationIndicator].
 *
 * @param isLoading A boolean indicating whether the loading overlay should be visible.
 *        When `true`, the overlay and loading indicator are shown; otherwise, they are hidden.
 *
 * @param modifier The modifier to be applied to the top-level [Box] of this composable.
 *
 * @param content The content to be displayed underneath the loading overlay.
 */
@Composable
fun DocumentGenerationProgressOverlay(
    isLoading: Boolean,
    modifier: Modifier = Modifier.fillMaxSize(),
    content: @Composable () -> Unit
) {
    Box(modifier = modifier) {
        content()
        // The scrim is declared after content, so the Box draws it on top and it receives pointer
        // input first.
        if (isLoading) {
            // The 0x99 alpha, about 60 percent opacity, keeps the content underneath visible. The
            // empty clickable with no indication consumes taps, so nothing underneath reacts while
            // loading.
            Box(
                modifier =
                Modifier.fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0x990A4A3F), Color(0x99000729))
                        )
                    )
                    .clickable(
                        remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Prevent clicks from propagating
                    },
                contentAlignment = Alignment.Center
            ) {
                DocGenerationIndicator()
            }
        }
    }
}
