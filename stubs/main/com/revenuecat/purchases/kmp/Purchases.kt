// Stand-in for the RevenueCat SDK (com.revenuecat.purchases.kmp), which can't be had here: a plain
// in-memory store that answers "unpaid". It serves offerings with a monthly and an annual package,
// knows no active subscription, refuses every purchase as a store does when it can't charge, and
// finds nothing to restore. Only a test's own call to completePurchasesForTesting lets a purchase
// give the signed-in user an active subscription.
package com.revenuecat.purchases.kmp

import android.util.Log
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.Price
import com.revenuecat.purchases.kmp.models.PurchasesError
import com.revenuecat.purchases.kmp.models.PurchasesErrorCode
import com.revenuecat.purchases.kmp.models.PurchasesTransactionException
import com.revenuecat.purchases.kmp.models.StoreProduct
import com.revenuecat.purchases.kmp.models.StoreProductDiscount
import com.revenuecat.purchases.kmp.models.StoreTransaction
import java.util.UUID

enum class LogLevel { DEBUG, INFO, WARN, ERROR }

interface PurchasesDelegate {
    fun onCustomerInfoUpdated(customerInfo: CustomerInfo)

    fun onPurchasePromoProduct(
        product: StoreProduct,
        startPurchase: ((PurchasesError, Boolean) -> Unit, (StoreTransaction, CustomerInfo) -> Unit) -> Unit
    )
}

fun Purchases.Companion.configure(apiKey: String): Purchases =
    Purchases().also {
        instance = it
        log(LogLevel.INFO, "Configured (stand-in store, the API key is not checked)")
    }

class Purchases internal constructor() {

    companion object {
        var logLevel: LogLevel = LogLevel.INFO

        internal var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = instance ?: throw IllegalStateException("Purchases has not been configured")

        internal fun log(level: LogLevel, message: String) {
            if (level >= logLevel) Log.println(Log.DEBUG + level.ordinal, "Purchases", message)
        }
    }

    var delegate: PurchasesDelegate? = null

    var appUserID: String = anonymousId()
        private set

    private val offerings = Offerings(
        current = Offering(
            monthly = Package(
                storeProduct = StoreProduct(
                    id = "proposaic_pro_monthly:proposaic-pro-monthly",
                    price = Price(formatted = "19,99 RON", amountMicros = 19_990_000),
                    introductoryDiscount = null,
                ),
            ),
            annual = Package(
                storeProduct = StoreProduct(
                    id = "proposaic_pro_annualy:proposaic-pro-annualy",
                    price = Price(formatted = "189,99 RON", amountMicros = 189_990_000),
                    introductoryDiscount = StoreProductDiscount(
                        price = Price(formatted = "Free", amountMicros = 0),
                    ),
                ),
            ),
        ),
    )

    /** Expiration date in ms of each product bought, by app user id. */
    private val purchasesByUser = mutableMapOf<String, MutableMap<String, Long>>()

    /** Null while the store can't charge; else the expiration date in ms a purchase gets. */
    private var purchaseExpirationDateMillis: Long? = null

    /**
     * Test-only: from this call on the store charges, so a purchase gives the signed-in user the
     * bought product, active until [expirationDateMillis]. Nothing in the app calls this.
     */
    fun completePurchasesForTesting(expirationDateMillis: Long) {
        purchaseExpirationDateMillis = expirationDateMillis
    }

    internal fun offerings(): Offerings = offerings

    internal fun customerInfo(): CustomerInfo {
        val expirations = purchasesByUser[appUserID].orEmpty()
        val now = System.currentTimeMillis()
        return CustomerInfo(
            activeSubscriptions = expirations.filterValues { it > now }.keys,
            allExpirationDateMillis = expirations,
        )
    }

    internal fun logIn(newAppUserID: String): CustomerInfo {
        log(LogLevel.DEBUG, "Logging in $newAppUserID")
        appUserID = newAppUserID
        return customerInfo()
    }

    internal fun logOut(): CustomerInfo {
        log(LogLevel.DEBUG, "Logging out $appUserID")
        // Always succeeds and hands out a fresh anonymous id, even when the current user is
        // already anonymous; the SDK's logOut fails with an error in that case.
        appUserID = anonymousId()
        return customerInfo()
    }

    internal fun purchase(packageToPurchase: Package): Pair<StoreTransaction, CustomerInfo> {
        val productId = packageToPurchase.storeProduct.id
        val expirationDateMillis = purchaseExpirationDateMillis ?: run {
            log(LogLevel.WARN, "Purchase of $productId refused: the store could not charge")
            throw PurchasesTransactionException(
                PurchasesError(PurchasesErrorCode.StoreProblemError, "There was a problem with the store: the payment could not be charged."),
                userCancelled = false,
            )
        }
        purchasesByUser.getOrPut(appUserID) { mutableMapOf() }[productId] = expirationDateMillis
        val customerInfo = customerInfo()
        delegate?.onCustomerInfoUpdated(customerInfo)
        return StoreTransaction(productIds = listOf(productId)) to customerInfo
    }

    /**
     * Returns what this instance recorded for the current user without asking any store, whereas
     * the SDK's restore syncs purchases from the store account.
     */
    internal fun restore(): CustomerInfo = customerInfo()

    private fun anonymousId(): String = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
}
