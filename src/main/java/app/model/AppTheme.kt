/*
 * Lists the three theme modes a user can choose between.
 */
package app.model

/**
 * The theme mode the user picked; SYSTEM follows the device's dark mode setting.
 */
enum class AppTheme {
    LIGHT,
    DARK,
    SYSTEM
}
