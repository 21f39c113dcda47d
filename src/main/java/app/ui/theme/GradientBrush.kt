package app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The theme's horizontal gradient for Kotlin callers. ThemeGradients.horizontalGradientBrush is
 * written in Java in its compiled form, so it takes the composer and change flags explicitly.
 */
@Composable
fun horizontalGradientBrush(): Brush = ThemeGradients.horizontalGradientBrush(currentComposer, 0)

/**
 * Brush.horizontalGradient for ThemeGradients: Java can't box a Color, so the colors come as the
 * packed longs that ColorKt.Color returns.
 */
fun horizontalGradientOf(colors: List<Long>): Brush =
    Brush.horizontalGradient(colors.map { Color(it.toULong()) })
