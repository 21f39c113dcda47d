package app.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.DrawableRes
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

// Composable lambdas used as list items of the settings screen.
object SettingsScreenSingletons {
    /**
     * Kept as object vals so every recomposition passes the same lambda instance instead of
     * allocating a new one.
     */
    val rateAppItemLambda: @Composable LazyItemScope.() -> Unit = {
        RateAppItem()
    }
    val followUsItemLambda: @Composable LazyItemScope.() -> Unit = {
        FollowUsItem()
    }

    @Composable
    private fun LazyItemScope.RateAppItem() {
        val painter = painterResource(DrawableRes.settingsRateIcon())
        settingsMenuItem(
            painter = painter,
            itemName = "Rate the App",
            onItemClick = { rateApp() },
            endIcon = painterResource(DrawableRes.arrowRightIcon())
        )
        // Adds 12.dp of space below the rate item, separating it from whatever follows in the
        // list.
        Spacer(
            modifier = Modifier.height(12.dp)
        )
    }

    private fun rateApp() {
        AppNavigator.openAppRating()
    }

    @Composable
    private fun LazyItemScope.FollowUsItem() {
        // Heading for the column of link icons below it.
        Text(
            text = "Follow Us On",
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.D(),
            fontSize = 16.sp,
            fontWeight = FontWeight.k(),
            textAlign = TextAlign.a()
        )
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // Icons are stacked in call order; each click opens a fixed address through AppNavigator.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.e(),
            horizontalAlignment = Alignment.l(),
        ) {
            socialMediaIcon(
                painter = painterResource(DrawableRes.websiteIcon()),
                onClick = { openWebsite() }
            )
            socialMediaIcon(
                painter = painterResource(DrawableRes.instagramIcon()),
                onClick = { openInstagram() }
            )
            socialMediaIcon(
                painter = painterResource(DrawableRes.xIcon()),
                onClick = { openX() }
            )
            socialMediaIcon(
                painter = painterResource(DrawableRes.settingsLinkedinIcon()),
                onClick = { openLinkedIn() }
            )
        }
        // Adds 48.dp of space after the icons, as bottom padding for the list.
        Spacer(
            modifier = Modifier.height(48.dp)
        )
    }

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
