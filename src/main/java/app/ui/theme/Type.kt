/*
 * Builds the app's Material3 Typography by taking each of the fifteen default text styles and
 * swapping only its font family for a nine-weight Poppins family. appTypography is composable
 * because the compose-resources Font loads its file inside composition. The family and the
 * Typography are built anew each time it runs, since nothing here is remembered. Sizes, line
 * heights, weights and letter spacing stay at the Material3 defaults.
 */
package app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.resources.poppins_black
import app.resources.poppins_bold
import app.resources.poppins_extrabold
import app.resources.poppins_extralight
import app.resources.poppins_light
import app.resources.poppins_medium
import app.resources.poppins_regular
import app.resources.poppins_semibold
import app.resources.poppins_thin
import org.jetbrains.compose.resources.Font
import proposaic.composeapp.generated.resources.Res

/**
 * The Material3 type scale set in Poppins, one font file per weight, so a style's fontWeight (or a
 * Text's) picks the matching file.
 */
@Composable
fun appTypography(): Typography {
    // All nine weights from Thin to Black are listed, so any standard FontWeight finds an exact
    // file of its own.
    val poppins = FontFamily(
        Font(Res.font.poppins_thin, FontWeight.Thin),
        Font(Res.font.poppins_extralight, FontWeight.ExtraLight),
        Font(Res.font.poppins_light, FontWeight.Light),
        Font(Res.font.poppins_regular, FontWeight.Normal),
        Font(Res.font.poppins_medium, FontWeight.Medium),
        Font(Res.font.poppins_semibold, FontWeight.SemiBold),
        Font(Res.font.poppins_bold, FontWeight.Bold),
        Font(Res.font.poppins_extrabold, FontWeight.ExtraBold),
        Font(Res.font.poppins_black, FontWeight.Black),
    )
    // base serves only as a template: each copy keeps its size, line height, weight and spacing
    // and replaces just the font family.
    val base = Typography()
    // Every one of the fifteen slots is set. A slot left out would keep the default font instead
    // of Poppins.
    return Typography(
        displayLarge = base.displayLarge.copy(fontFamily = poppins),
        displayMedium = base.displayMedium.copy(fontFamily = poppins),
        displaySmall = base.displaySmall.copy(fontFamily = poppins),
        headlineLarge = base.headlineLarge.copy(fontFamily = poppins),
        headlineMedium = base.headlineMedium.copy(fontFamily = poppins),
        headlineSmall = base.headlineSmall.copy(fontFamily = poppins),
        titleLarge = base.titleLarge.copy(fontFamily = poppins),
        titleMedium = base.titleMedium.copy(fontFamily = poppins),
        titleSmall = base.titleSmall.copy(fontFamily = poppins),
        bodyLarge = base.bodyLarge.copy(fontFamily = poppins),
        bodyMedium = base.bodyMedium.copy(fontFamily = poppins),
        bodySmall = base.bodySmall.copy(fontFamily = poppins),
        labelLarge = base.labelLarge.copy(fontFamily = poppins),
        labelMedium = base.labelMedium.copy(fontFamily = poppins),
        labelSmall = base.labelSmall.copy(fontFamily = poppins),
    )
}
