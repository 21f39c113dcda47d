/*
 * Provides a centered progress spinner and two overlays that stack it above content. One hides the
 * content behind the main background; the other leaves it visible under a tint. Both keep the
 * content composed and swallow taps while showing.
 */
package ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.theme.mainBackground

/**
 * Loader sets no size of its own; without a fillMaxSize-style modifier from the caller, the Box
 * just wraps the spinner.
 */
@Composable
fun Loader(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * The overlay paints the main background over the whole box, so the content is fully hidden while
 * loading.
 */
@Composable
fun MainBackgroundProgressOverlay(
    visible: Boolean,
    modifier: Modifier = Modifier.fillMaxSize(),
    content: @Composable BoxScope.() -> Unit,
) {
    // The modifier defaults to fillMaxSize; a caller that overrides it must size the box, or the
    // overlay covers only the content's bounds.
    Box(
        modifier = modifier
    ) {
        content()
        // Drawn after content so it sits on top. Content stays composed and keeps its state while
        // hidden underneath.
        if (visible) {
            // Paired with indication = null below, so swallowed taps show no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // Consumes clicks so the content below can't be used while loading
            Loader(
                modifier = Modifier
                    .fillMaxSize()
                    .mainBackground()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {},
                    ),
            )
        }
    }
}

/**
 * Defaults to a transparent tint, so the content stays visible under the spinner but still can't
 * take taps.
 */
@Composable
fun ProgressOverlay(
    visible: Boolean = false,
    modifier: Modifier = Modifier.fillMaxSize(),
    color: Color = Color.Transparent,
    isLoading: Boolean = visible,
    content: @Composable () -> Unit,
) {
    // isLoading defaults to visible, so either flag works; when both are passed, isLoading decides
    // and visible has no effect.
    Box(
        modifier = modifier,
    ) {
        content()
        if (isLoading) {
            // Remembered only while loading; it is dropped when the overlay leaves composition and
            // made anew next time.
            val interactionSource = remember { MutableInteractionSource() }
            // Consumes clicks so the content below can't be used while loading
            Loader(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {},
                    ),
            )
        }
    }
}
