/*
 * Classifies a store product discount as a free trial when its price is zero micros.
 */
package app.paywall

import com.revenuecat.purchases.kmp.models.StoreProductDiscount

object DiscountUtils {
    /**
     * An introductory discount that costs nothing is a free trial.
     */
    fun isTrial(discount: StoreProductDiscount): Boolean = discount.price.amountMicros == 0L
}
