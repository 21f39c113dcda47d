// Stand-in for the RevenueCat SDK's offering models (com.revenuecat.purchases.kmp.models): the
// packages and prices the Purchases stand-in serves as data.
package com.revenuecat.purchases.kmp.models

data class Offerings(val current: Offering?)

/**
 * The SDK's Offering also has availablePackages, weekly and lifetime packages.
 */
data class Offering(val monthly: Package?, val annual: Package?)

data class Package(val storeProduct: StoreProduct)

data class StoreProduct(
    val id: String,
    val price: Price,
    val introductoryDiscount: StoreProductDiscount?,
)

data class Price(val formatted: String, val amountMicros: Long)

/** An introductory offer; a price of zero is a free trial. */
data class StoreProductDiscount(val price: Price)
