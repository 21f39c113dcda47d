/*
 * Composable that builds a horizontal gradient brush for the current theme mode. It collects
 * ThemeController's mode flow as Compose state, so a mode change recomposes the caller. It then
 * chooses a colour list for that mode and hands it to horizontalGradientOf. It must run inside
 * composition with the caller's Composer.
 */
package app.ui.theme;

import app.model.AppTheme;

import androidx.compose.foundation.DarkThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.ColorKt;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public abstract class ThemeGradients {
    public static final Brush horizontalGradientBrush(Composer composer, int changed) {
        // The start and end trace events are emitted only while composition tracing is active,
        // keeping them paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(772981458, changed, -1, "com.example.app.ui.theme.horizontalGradientBrush (brush.kt:11)");
        }

        State themeModeState = SnapshotStateKt.collectAsState(ThemeController.INSTANCE.getModeFlow(), null, composer, 0, 1);

        List lightColors = CollectionsKt.listOf(new Long[]{ColorKt.Color(0xFF5664B1L), ColorKt.Color(0xFF25BCA9L)});
        List colors = CollectionsKt.listOf(new Long[]{ColorKt.Color(0xFF5664B1L), ColorKt.Color(0xFF25BCA9L)});


        // For LIGHT the code uses lightColors; for DARK it keeps colors; for SYSTEM it uses
        // lightColors only when the system is not in dark theme.
        switch (themeMode(themeModeState)) {
            case LIGHT:
                colors = lightColors;
                break;
            case DARK:
                break;
            case SYSTEM:
                if (!DarkThemeKt.isSystemInDarkTheme(composer, 0)){
                    colors = lightColors;
                }
                break;
            default:
                // A mode value not covered above throws rather than returning a brush.
                throw new NoWhenBranchMatchedException();
        }

        Brush brush = GradientBrushKt.horizontalGradientOf(colors);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return brush;
    }

    public static final AppTheme themeMode(State state) {
        // Unchecked cast; the collected state must hold an AppTheme.
        return (AppTheme) state.getValue();
    }
}
