// Stand-in for the RevenueCat SDK's Result-returning extensions (com.revenuecat.purchases.kmp.result):
// they answer from the in-memory store of the Purchases stand-in.
package com.revenuecat.purchases.kmp.result

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.Offerings

suspend fun Purchases.awaitOfferingsResult(): Result<Offerings> = runCatching { offerings() }
