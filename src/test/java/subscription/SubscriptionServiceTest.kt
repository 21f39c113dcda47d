/*
 * Checks how SubscriptionService turns the store's customer info into a SubscriptionStatus, both
 * from hand-made updates and across sign-out and user switches. The service comes from Koin's
 * global context. A status is the first value of its flow. The main looper is paused, so the tests
 * idle it themselves and poll with until.
 */
package subscription

import android.os.Looper
import app.auth.AuthRepository
import com.nortarel.proposaic.model.data.auth.LoginRequest
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.ktx.awaitPurchase
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.result.awaitOfferingsResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import subscription.SubscriptionStatus.Monthly
import subscription.SubscriptionStatus.NotSubscribed
import subscription.SubscriptionStatus.Yearly
import testsupport.AppTest

class SubscriptionServiceTest : AppTest() {
    private val yearly = "proposaic_pro_annualy:proposaic-pro-annualy"
    private val monthly = "proposaic_pro_monthly:proposaic-pro-monthly"
    private val service get() = GlobalContext.get().get<SubscriptionService>()

    private fun status() = runBlocking { service.subscriptionStatus.first() }

    /** Runs the main looper until [value] answers (the service works on the main thread, the server on others). */
    private fun <T : Any> until(value: () -> T?): T {
        // At most 500 rounds of idling plus a 20 ms sleep, about ten seconds; the first non-null
        // answer is returned.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    /**
     * Null while the store runs under an anonymous ID, that is with no user signed in to it.
     */
    private fun storeUser(): String? = Purchases.sharedInstance.appUserID.takeUnless { it.startsWith("\$RCAnonymousID") }

    @Test
    fun statusMapsTheStoresCustomerInfo() {
        status()
        // The delegate may not be readable at first; any failure there counts as not ready yet.
        val delegate = until { runCatching { Purchases.sharedInstance.delegate }.getOrNull() }
        fun mapped(active: Set<String>, expirations: Map<String, Long?>): SubscriptionStatus {
            delegate.onCustomerInfoUpdated(CustomerInfo(active, expirations))
            shadowOf(Looper.getMainLooper()).idle()
            return status()
        }
        // Yearly wins over monthly; an expired product stays in the expirations but isn't active.
        assertEquals(Yearly(Instant.fromEpochMilliseconds(2_000)), mapped(setOf(monthly, yearly), mapOf(monthly to 1_000L, yearly to 2_000L)))
        // Only monthly is active, so the yearly entry, expiring at 500 ms, is ignored.
        assertEquals(Monthly(Instant.fromEpochMilliseconds(1_000)), mapped(setOf(monthly), mapOf(monthly to 1_000L, yearly to 500L)))
        // An active product without an expiry date gives no subscription.
        assertEquals(NotSubscribed, mapped(setOf(yearly, monthly), mapOf(yearly to null, monthly to 1_000L)))
        assertEquals(NotSubscribed, mapped(setOf(monthly), emptyMap()))
        // Nothing active gives no subscription, even with an expiry on record.
        assertEquals(NotSubscribed, mapped(emptySet(), mapOf(monthly to 1_000L)))
    }

    @Test
    fun statusFollowsTheSignedInUser() {
        val bob = signedInUser("Bob")
        // The second sign-in overwrites the stored token, so the second user is the signed-in one.
        val ann = signedInUser("Ann")
        val auth = GlobalContext.get().get<AuthRepository>()
        status()
        val annId = until { storeUser() }
        // One day ahead, 86,400,000 ms, so the purchase is still current when the status is read.
        val expiry = System.currentTimeMillis() + 86_400_000L
        Purchases.sharedInstance.completePurchasesForTesting(expiry)
        // Buys the current offering's annual package; the status must then be Yearly with the
        // expiry given above.
        runBlocking { Purchases.sharedInstance.awaitPurchase(Purchases.sharedInstance.awaitOfferingsResult().getOrThrow().current!!.annual!!) }
        assertEquals(Yearly(Instant.fromEpochMilliseconds(expiry)), until { status().takeIf { it is Yearly } })

        runBlocking { auth.logOut() }
        // After sign-out the store falls back to an anonymous ID, and the bought year no longer
        // shows.
        until { status().takeIf { storeUser() == null } }
        assertEquals(NotSubscribed, status())

        runBlocking { auth.login(LoginRequest(bob, PASSWORD)) }
        // The other account gets its own store ID and none of the first user's purchase.
        assertNotEquals(annId, until { storeUser() })
        assertEquals(NotSubscribed, status())

        runBlocking { auth.logOut() }
        until { status().takeIf { storeUser() == null } }
        runBlocking { auth.login(LoginRequest(ann, PASSWORD)) }
        until { storeUser()?.takeIf { it == annId } }
        // Signing back in as the first user restores the same store ID and, with it, the yearly
        // status and its expiry.
        assertEquals(Yearly(Instant.fromEpochMilliseconds(expiry)), status())
    }
}
