/*
 * Defines two fixed Material3 color schemes, picks one from an AppTheme mode, and wraps content in
 * a MaterialTheme with that scheme and the Poppins typography. Both schemes are top-level vals
 * built once, and rememberColorScheme only chooses between them. AppTheme hands the chosen scheme
 * to MaterialTheme, so descendants read it through MaterialTheme.colorScheme. The mode arrives as
 * a parameter, unlike mainBackground in Background.kt, which reads ThemeController itself.
 */
package app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.model.AppTheme

/**
 * Built once when the file loads, so every caller shares the same instance; roles not set here
 * keep the Material3 light defaults.
 */
private val lightColorScheme = run {

    // primaryColor is used only for primary. containerColor fills both primaryContainer and
    // secondaryContainer, so editing it changes both roles.
    val primaryColor = Color(0xFF303433)
    val containerColor = Color(0xFF5664B1)

    lightColorScheme(
        primary = primaryColor,
        onPrimary = Color.White,
        primaryContainer = containerColor,
        onPrimaryContainer = Color.White,
        secondary = Color.Black,
        onSecondary = Color(0xFFF93838),
        secondaryContainer = containerColor,
        tertiary = Color(0xFF7E7E7E),
        onTertiary = Color(0xFF00158B),
        onTertiaryContainer = Color(0xFF9F9999),
        background = Color(0xFFF1F1F1),
        onBackground = Color(0xFF333333),
        surface = Color.White,
        onSurface = Color(0xFF7C7C7C),
        surfaceVariant = Color(0xFFF2F2F2),
        onSurfaceVariant = Color(0xFF555555),
        error = Color(0xFFEA5757),
        errorContainer = Color(0xFFFFF1F1),
        outlineVariant = Color(0xFFC4C4C4),
        surfaceContainer = Color(0xFFD1CECE),
        surfaceDim = Color(0xFFE3E3E3),
    )
}

/**
 * Primary and secondary match the dark gradient in mainBackground; error and utility colors reuse
 * the light values unchanged.
 */
private val darkColorScheme = run {
    // These two values must stay equal to darkGradientColors in Background.kt. If one side is
    // edited without the other, themed controls no longer match the dark background.
    val primaryDark = Color(0xFF0A4A3F)
    val secondaryDark = Color(0xFF000729)

    // Roles not named here, such as primaryContainer and tertiary, fall back to the library's dark
    // defaults, not to the light values above.
    darkColorScheme(

        // Primary
        primary = primaryDark,
        onPrimary = Color.White,

        // Secondary
        secondary = secondaryDark,
        onSecondary = Color(0xFFF93838),

        // Surface & background
        background = Color(0xFF0B0A0A),
        onBackground = Color(0xFFEEEEEE),
        surface = Color.Black,
        onSurface = Color(0xFFEEEEEE),
        surfaceVariant = Color(0xFF2D2D2D),
        onSurfaceVariant = Color(0xFFCCCCCC),

        // States
        error = Color(0xFFEA5757),
        errorContainer = Color(0xFFFFF1F1),

        // Utility
        outlineVariant = Color(0xFFC4C4C4),
        surfaceContainer = Color(0xFFD1CECE),
        surfaceDim = Color(0xFFE3E3E3),
    )
}

/**
 * Nothing is remembered here: each branch returns a shared instance, so recomposition allocates no
 * new scheme.
 */
@Composable
fun rememberColorScheme(themeMode: AppTheme): ColorScheme = when (themeMode) {
    // LIGHT and DARK ignore the device's dark setting entirely.
    AppTheme.LIGHT -> lightColorScheme
    AppTheme.DARK -> darkColorScheme
    // SYSTEM re-reads the system dark setting on each composition, so the scheme follows system
    // changes.
    AppTheme.SYSTEM -> if (isSystemInDarkTheme()) darkColorScheme else lightColorScheme
}

/**
 * 使用程序主题(日间,夜间,系统默认 )
 */
@Composable
fun AppTheme(
    themeMode: AppTheme = AppTheme.SYSTEM,
    content: @Composable () -> Unit,
) {
    // Only the color scheme depends on themeMode; typography comes from appTypography().
    MaterialTheme(
        colorScheme = rememberColorScheme(themeMode),
        typography = appTypography(),
        content = content
    )
}
