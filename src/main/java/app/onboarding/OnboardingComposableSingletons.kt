/*
 * Supplies the onboarding screen's composable content as stored lambdas: three button labels drawn
 * in a RowScope and two pager-page renderers that take a page index. Each public val just calls a
 * private composable, and both page renderers look up the same PAGES entry by index, so a page's
 * text and illustration stay in step. Text colours come from the Material theme, except Next and
 * Get Started, which paint with a horizontal gradient brush.
 */
package app.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.horizontalGradientBrush
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

// Composable lambdas for the onboarding buttons and pager pages.
internal object OnboardingComposableSingletons {
    /**
     * Each lambda is a val created once, so every caller gets the same instance rather than a new
     * one per use.
     */
    val backButtonLambda: @Composable RowScope.() -> Unit = { backButton() }

    @Composable
    private fun RowScope.backButton() = Text(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        text = "Back",
    )

    val nextButtonLambda: @Composable RowScope.() -> Unit = { nextButton() }

    /**
     * Unlike Back, the label is painted through TextStyle's brush instead of a flat colour, so it
     * shows the horizontal gradient.
     */
    @Composable
    private fun RowScope.nextButton() = Text(
        style = TextStyle(brush = horizontalGradientBrush()),
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        text = "Next",
    )

    val getStartedLambda: @Composable RowScope.() -> Unit = { getStartedButton() }

    @Composable
    private fun RowScope.getStartedButton() = Text(
        style = TextStyle(brush = horizontalGradientBrush()),
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        text = "Get Started!",
    )

    /**
     * page must be a valid index into PAGES; slideImageLambda indexes PAGES the same way, so text
     * and image for a page match.
     */
    val slideTextLambda: @Composable PagerScope.(Int) -> Unit = { page -> pagerSlideText(page) }

    @Composable
    private fun pagerSlideText(page: Int) = Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weighted spacer and the one at the end split the leftover height equally, centring
        // the title and description vertically.
        Spacer(Modifier.weight(0.3f))
        Text(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 32.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            lineHeight = 36.sp,
            text = stringResource(PAGES[page].title),
        )
        Spacer(Modifier.height(16.dp))
        Text(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            text = stringResource(PAGES[page].description),
        )
        Spacer(Modifier.weight(0.3f))
    }

    val slideImageLambda: @Composable PagerScope.(Int) -> Unit = { page -> pagerSlideImage(page) }

    @Composable
    private fun PagerScope.pagerSlideImage(page: Int) = Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The slide title doubles as the image's content description, so screen readers announce
        // the page title for the illustration.
        Image(
            painterResource(PAGES[page].illustration),
            contentDescription = stringResource(PAGES[page].title),
            modifier = Modifier.size(350.dp),
        )
    }
}
