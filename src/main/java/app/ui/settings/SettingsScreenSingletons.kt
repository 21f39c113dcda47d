/*
 * Provides two composable list-item lambdas for the settings screen's lazy list: a "Rate the App"
 * menu row and a centred "Follow Us On" block of four social icons. The lambdas are stored as
 * properties of a singleton object, so every read returns the same instance, which can be passed
 * straight into a lazy list item. Every click handler delegates to AppNavigator, either to open
 * the rating flow or to open a fixed URL. The spacer that closes each block sets its gap to
 * whatever item follows.
 */
package app.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.arrowRightIcon
import app.resources.settingsInstagramIcon
import app.resources.settingsLinkedinIcon
import app.resources.settingsRateIcon
import app.resources.settingsTwitterIcon
import app.resources.websiteIcon
import platform.AppNavigator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res

// Composable lambdas used as list items of the settings screen.
object SettingsScreenSingletons {
    /**
     * Wraps the private RateAppItem so callers can add the row without reaching the private
     * composable.
     */
    val rateAppItemLambda: @Composable LazyItemScope.() -> Unit = {
        RateAppItem()
    }
    /**
     * Wraps the private FollowUsItem in the same way for the social block.
     */
    val followUsItemLambda: @Composable LazyItemScope.() -> Unit = {
        FollowUsItem()
    }

    @Composable
    private fun LazyItemScope.RateAppItem() {
        // The right arrow icon marks the row as navigable, and a tap runs rateApp.
        SettingsMenuItem(
            icon = painterResource(Res.drawable.settingsRateIcon),
            title = "Rate the App",
            onClick = { rateApp() },
            rightIcon = painterResource(Res.drawable.arrowRightIcon)
        )
        // Leaves 12 dp between the rating row and the next list item.
        Spacer(
            modifier = Modifier.height(12.dp)
        )
    }

    private fun rateApp() {
        AppNavigator.openAppRating()
    }

    @Composable
    private fun LazyItemScope.FollowUsItem() {
        // Full width together with centred alignment keeps the heading over the icon column.
        Text(
            text = "Follow Us On",
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // The icons are stacked vertically, each centred horizontally, in the order website,
        // Instagram, X, LinkedIn.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SocialMediaIcon(
                icon = painterResource(Res.drawable.websiteIcon),
                onClick = { openWebsite() }
            )
            SocialMediaIcon(
                icon = painterResource(Res.drawable.settingsInstagramIcon),
                onClick = { openInstagram() }
            )
            SocialMediaIcon(
                icon = painterResource(Res.drawable.settingsTwitterIcon),
                onClick = { openX() }
            )
            SocialMediaIcon(
                icon = painterResource(Res.drawable.settingsLinkedinIcon),
                onClick = { openLinkedIn() }
            )
        }
        // A 48 dp bottom gap keeps this block clear of the list's end or the next item.
        Spacer(
            modifier = Modifier.height(48.dp)
        )
    }

    /**
     * Each open function passes one fixed profile or site URL to AppNavigator.openUrl and does
     * nothing else.
     */
    private fun openLinkedIn() {
        AppNavigator.openUrl("https://www.linkedin.com/showcase/sampleapp")
    }

    private fun openWebsite() {
        AppNavigator.openUrl("https://sampleapp.example")
    }

    private fun openInstagram() {
        AppNavigator.openUrl("https://instagram.com/sampleapp")
    }

    private fun openX() {
        AppNavigator.openUrl("https://x.com/sampleapp")
    }

}
