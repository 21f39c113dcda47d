/*
 * Models a user's subscription as none, monthly or yearly; only the two paid cases carry an
 * expiration instant.
 */
package subscription

import kotlinx.datetime.Instant

/**
 * The signed-in user's subscription, with the expiration date of the active plan.
 */
sealed class SubscriptionStatus {
    data object NotSubscribed : SubscriptionStatus()
    data class Monthly(val expirationDate: Instant) : SubscriptionStatus()
    data class Yearly(val expirationDate: Instant) : SubscriptionStatus()

    /**
     * True for both Monthly and Yearly whatever their expirationDate, because expiry is not
     * compared with the current time here.
     */
    fun isPro(): Boolean = this !is NotSubscribed
}
