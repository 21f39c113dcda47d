// Stand-in for the RevenueCat SDK's coroutine extensions (com.revenuecat.purchases.kmp.ktx): they
// answer from the in-memory store of the Purchases stand-in.
package com.revenuecat.purchases.kmp.ktx

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.LogInResult
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.SuccessfulPurchase

/**
 * Returns at once from memory; the SDK's version suspends on a network call.
 */
suspend fun Purchases.awaitLogIn(newAppUserID: String): LogInResult = LogInResult(logIn(newAppUserID))

suspend fun Purchases.awaitLogOut(): CustomerInfo = logOut()

/** Throws PurchasesTransactionException when the store doesn't complete the purchase. */
suspend fun Purchases.awaitPurchase(packageToPurchase: Package): SuccessfulPurchase =
    purchase(packageToPurchase).let { (storeTransaction, customerInfo) -> SuccessfulPurchase(storeTransaction, customerInfo) }

suspend fun Purchases.awaitRestore(): CustomerInfo = restore()
