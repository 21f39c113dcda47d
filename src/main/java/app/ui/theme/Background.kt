/*
 * Supplies Modifier extensions for screen backgrounds. The first is a bottom sheet filled with the
 * theme surface color under a clip that rounds only the top corners. The second is a horizontal
 * gradient taken from the shared theme brush. The third is the main screen gradient, whose two
 * colors follow ThemeController's current mode. mainBackground reads the mode itself instead of
 * MaterialTheme, so it follows ThemeController even under a theme given a different mode.
 */
package app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.model.AppTheme

/**
 * 底部面板背景修改器:顶部圆角裁剪并填充背景色
 */
@Composable
fun Modifier.bottomSheetBackground(): Modifier {
    // Only the top two corners are rounded; the bottom edge stays square.
    val shape =
        RoundedCornerShape(topStart = 50.dp, topEnd = 50.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    // Clipping before drawing the background also clips any later content to the rounded top.
    return this
        .clip(shape)
        .background(
            color = MaterialTheme.colorScheme.surface,
            shape = shape
        )
}


/**
 * 横向渐变背景修改器
 *
 * @param alpha
 * @return
 */
@Composable
fun Modifier.horizontalGradientBackground(
    alpha: Float = 1f
): Modifier {
    // The brush comes from horizontalGradientBrush, so this modifier follows whatever
    // ThemeGradients returns. alpha scales the whole brush.
    return this.background(
        brush = horizontalGradientBrush(),
        alpha = alpha
    )
}

/**
 * 界面主背景修改器:按当前主题模式使用横向渐变
 *
 * @param alpha
 * @return
 */
@Composable
fun Modifier.mainBackground(
    alpha: Float = 1f
): Modifier {
    // Collecting the flow recomposes this modifier whenever ThemeController changes the mode.
    val themeModeState = ThemeController.modeFlow.collectAsState()
    // Brush.horizontalGradient draws the first color at the start edge and the last at the end
    // edge.
    val lightGradientColors = listOf(
        Color(0xFF97FFF3),
        Color(0xFF6D7CCB)
    )

    // Same two colors as primary and secondary in the dark color scheme.
    val darkGradientColors = listOf(
        Color(0xFF0A4A3F),
        Color(0xFF000729)
    )

    // For example, mode SYSTEM on a device in dark mode picks darkGradientColors, the same as
    // DARK. On a light device it picks the light pair.
    val gradientResult: List<Color> =
        when (themeModeState.value) {
            AppTheme.LIGHT -> lightGradientColors
            AppTheme.DARK -> darkGradientColors
            AppTheme.SYSTEM -> if (isSystemInDarkTheme()) darkGradientColors else lightGradientColors
        }


    // alpha applies to the whole gradient; the default 1f draws it opaque.
    return this.background(brush = Brush.horizontalGradient(colors = gradientResult), alpha = alpha)
}
