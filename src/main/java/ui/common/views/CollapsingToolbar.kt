/*
 * Draws a black large top app bar whose title and back icon restyle as the bar collapses. The
 * collapsed fraction from the optional scroll behavior, or 0 without one, drives every derived
 * value: which title text shows, its weight, size, line limit and bottom padding, and the alpha
 * shared by title and icon. maxLines also raises the expanded height so multi-line titles fit.
 */
package ui.common.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import app.resources.toolbarBackIcon
import androidx.compose.foundation.clickable

/**
 * maxLines sets both the expanded title's line limit and the extra expanded height; onBackClick
 * defaults to a remembered no-op.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollapsingToolbar(
    title: String,
    showBackButton: Boolean = true,
    onBackClick: () -> Unit = remember { { } },
    scrollBehavior: TopAppBarScrollBehavior? = null,
    maxLines: Int = 1
) {
    val fullTitle = title.replace("\n", " ")
    val fraction = scrollBehavior?.state?.collapsedFraction ?: 0f
    // Each extra title line adds to the expanded height
    val expandedHeight = 206.dp + 36.dp * (maxLines - 1)
    // At fraction 0.5 or more the title with line breaks turned into spaces shows; below it the
    // caller's line breaks are kept.
    val displayText = if (fraction < 0.5f) title else fullTitle
    // Bold below half collapse, SemiBold from 0.5 upward.
    val fontWeight = when {
        fraction < 0.5f -> FontWeight.Bold
        fraction < 0.85f -> FontWeight.SemiBold
        else -> FontWeight.SemiBold
    }
    // Title size, bottom padding and alpha follow the collapse progress
    val fontSize = lerp(32.sp, 22.sp, fraction)
    // For example, fraction 0.5 gives 27sp text and 16dp bottom padding.
    val bottomPadding = lerp(32.dp, 0.dp, fraction)
    // Dims from 1 to 0.9 at full collapse, e.g. 0.95 at half; used by both title and icon.
    val alpha = 1f - 0.1f * fraction
    // Black in both states, so the container color doesn't shift during scrolling.
    val colors = TopAppBarDefaults.largeTopAppBarColors(
        containerColor = Color.Black,
        scrolledContainerColor = Color.Black,
        navigationIconContentColor = Color.White,
        titleContentColor = Color.White
    )

    // Past 0.7 collapse the title is held to one ellipsized line; the bar shrinks from the
    // computed expanded height down to 124dp.
    LargeTopAppBar(
        title = {
            Text(
                text = displayText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = bottomPadding),
                overflow = TextOverflow.Ellipsis,
                maxLines = if (fraction > 0.7f) 1 else maxLines,
                style = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                    fontSize = fontSize,
                    fontWeight = fontWeight
                )
            )
        },
        navigationIcon = {
            // Show the back button only when showBackButton is true
            if (showBackButton) {
                // The padding comes before clickable, so the 24dp inset lies outside the
                // clickable area.
                Box(
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .clickable(onClick = onBackClick)
                ) {
                    // The 48dp icon fades with the same alpha as the title.
                    Image(
                        painter = painterResource(Res.drawable.toolbarBackIcon),
                        contentDescription = "Back",
                        modifier = Modifier.size(48.dp),
                        alpha = alpha
                    )
                }
            }
        },
        collapsedHeight = 124.dp,
        expandedHeight = expandedHeight,
        colors = colors,
        scrollBehavior = scrollBehavior
    )
}
