package app.paywall

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.revenuecat.purchases.kmp.Purchases
import org.junit.Test
import testsupport.AppTest

class SubscriptionJobsTest : AppTest() {
    private val subscribe = "Subscribe to Storyloom PRO"

    private fun clickIcon(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(description).performClick()
        compose.waitForIdle()
    }

    private fun hasIcon(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    private fun back() {
        activity().onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    private fun openPaywallFromHome() {
        signedInUser()
        launch()
        waitForText("Jane", substring = true)
        clickIcon(subscribe)
        waitForText("Unlock Proposaic Pro")
    }

    @Test
    fun paywallShowsTheStoresOffersAndItsAnswers() {
        openPaywallFromHome()
        text("19,99 RON/mo")
        text("189,99 RON/yr")
        // The yearly product has a free introductory offer, the monthly one none.
        text("No-risk 7-day trial, cancel anytime.").performScrollTo()
        screenshot("paywall")
        click("Monthly")
        text("Join today, cancel anytime.")

        // The stand-in store can't charge: the refusal shows and the user stays unsubscribed.
        click("Continue")
        text("Purchase failed. Please try again.")
        click("OK")
        click("Restore")
        text("No active subscriptions found to restore.")
        click("OK")

        click("Terms")
        text("Terms and Conditions")
        back()
        click("Privacy")
        text("Privacy Policy")
        back()
        clickIcon("Close")
        compose.waitUntil(10_000) { hasIcon(subscribe) }

        // Settings' card opens the same paywall, and closing it goes back to Settings.
        clickIcon("Settings")
        click("Subscribe to PRO")
        text("189,99 RON/yr")
        clickIcon("Close")
        text("Unlock More with Proposaic PRO!")
    }

    @Test
    fun purchaseWithoutProfileLeadsToProfileCreationAndShowsProStatus() {
        openPaywallFromHome()
        Purchases.sharedInstance.completePurchasesForTesting(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)
        click("Continue")
        text("Welcome to Proposaic Pro")
        screenshot("subscription-success")
        click("Create your Profile")
        text("Professional Profile", substring = true)
        back()
        back()

        // Home hides its subscribe button and Settings shows the subscribed card.
        waitForText("Jane", substring = true)
        compose.waitUntil(10_000) { !hasIcon(subscribe) }
        clickIcon("Settings")
        text("You are a Proposaic PRO member.")
        check(compose.onAllNodesWithText("Subscribe to PRO").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun purchaseWithProfileLeadsToTheFirstProposal() {
        signedInUser()
        post("/user/profiles", """{"title":"Android developer"}""", token = storage.getAccessToken())
        launch()
        waitForText("Jane", substring = true)
        clickIcon(subscribe)
        click("Monthly")
        Purchases.sharedInstance.completePurchasesForTesting(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
        click("Continue")
        click("Create your first Pro proposal")
        text("Generate New", substring = true)
    }
}
