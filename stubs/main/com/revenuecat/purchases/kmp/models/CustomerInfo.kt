// Stand-in for the RevenueCat SDK's customer models (com.revenuecat.purchases.kmp.models): what the
// Purchases stand-in's in-memory store knows of the signed-in user.
package com.revenuecat.purchases.kmp.models

/** Product ids whose subscription is active now, and the expiration date in ms of each product. */
data class CustomerInfo(
    val activeSubscriptions: Set<String>,
    val allExpirationDateMillis: Map<String, Long?>,
)

/**
 * Lacks the created flag that the SDK's LogInResult carries.
 */
data class LogInResult(val customerInfo: CustomerInfo)

data class StoreTransaction(val productIds: List<String>)

data class SuccessfulPurchase(val storeTransaction: StoreTransaction, val customerInfo: CustomerInfo)
