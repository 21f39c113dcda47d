// Stand-in for the RevenueCat SDK's error models (com.revenuecat.purchases.kmp.models): the answers
// the Purchases stand-in gives when the store doesn't complete a purchase.
package com.revenuecat.purchases.kmp.models

/**
 * The SDK's PurchasesErrorCode also has NetworkError and many other codes.
 */
enum class PurchasesErrorCode { PurchaseCancelledError, StoreProblemError }

data class PurchasesError(val code: PurchasesErrorCode, val message: String)

class PurchasesTransactionException(
    val error: PurchasesError,
    val userCancelled: Boolean,
) : Exception(error.message) {
    val code: PurchasesErrorCode get() = error.code
}
