/*
 * Drives a subscription paywall through the purchases SDK's shared instance, with separate view
 * states for offering prices, purchase and restore, plus the selected plan. Construction starts an
 * offerings load at once. Purchase and restore each run as a job bound to their own state store
 * and fetch fresh data instead of reusing the loaded prices. selectOption writes the selected plan
 * and purchase reads it when its job runs, so the plan held at that moment decides which package
 * is bought.
 */
package app.paywall

import app.model.SubscriptionOffering
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState
import app.state.setSuccess
import app.state.setUninitialized
import logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.ktx.awaitPurchase
import com.revenuecat.purchases.kmp.ktx.awaitRestore
import com.revenuecat.purchases.kmp.models.PurchasesErrorCode
import com.revenuecat.purchases.kmp.models.PurchasesTransactionException
import com.revenuecat.purchases.kmp.result.awaitOfferingsResult

class PaywallViewModel : CoroutineViewModel() {
    
    val pricesState: StateStore<SubscriptionOffering> = StateStore(ViewState.Uninitialized)
    val purchaseState: StateStore<Boolean> = StateStore(ViewState.Uninitialized)
    val restoreState: StateStore<Boolean> = StateStore(ViewState.Uninitialized)
    /**
     * Starts on the yearly plan, so a purchase made with no selection buys the annual package.
     */
    private val _selectedOption = MutableStateFlow(SubscriptionPlan.YEARLY)
    
    val selectedOptionFlow: StateFlow<SubscriptionPlan> = _selectedOption.asStateFlow()

    init {
        loadOfferings()
    }

    fun loadOfferings() {
        launchJob(pricesState) { store, _ ->
            val offerings = Purchases.sharedInstance.awaitOfferingsResult().getOrThrow()
            val current = offerings.current ?: throw Exception("No offerings available")
            
            // Each price falls back to a fixed string when the package, product or formatted price
            // is missing; a formatted price "X" becomes "X/mo".
            val monthlyPrice = current.monthly?.storeProduct?.price?.formatted?.let { "$it/mo" } ?: "21,99 RON/mo"
            val yearlyPrice = current.annual?.storeProduct?.price?.formatted?.let { "$it/yr" } ?: "209,99 RON/yr"
            
            // A missing package or discount counts as no trial; only a discount that
            // DiscountUtils.isTrial accepts sets the flag.
            val hasMonthlyTrial = current.monthly?.storeProduct?.introductoryDiscount?.let { 
                DiscountUtils.isTrial(it) 
            } ?: false
            val hasYearlyTrial = current.annual?.storeProduct?.introductoryDiscount?.let { 
                DiscountUtils.isTrial(it) 
            } ?: false
            
            store.setSuccess(
                SubscriptionOffering(
                    monthlyPrice,
                    yearlyPrice,
                    hasMonthlyTrial,
                    hasYearlyTrial
                )
            )
        }
    }

    fun purchase() {
        launchJob(purchaseState) { store, _ ->
            val current = Purchases.sharedInstance.awaitOfferingsResult().getOrThrow().current
                ?: throw Exception("No offerings available")
            
            // If the selected plan has no package in the current offering, the purchase ends in an
            // exception.
            val packageToPurchase = when (_selectedOption.value) {
                SubscriptionPlan.MONTHLY -> current.monthly
                SubscriptionPlan.YEARLY -> current.annual
            } ?: throw Exception("Selected package not available")
            
            try {
                val result = Purchases.sharedInstance.awaitPurchase(packageToPurchase)
                Logger.log("Paywall", "Purchase successful: ${result.customerInfo.activeSubscriptions}")
                store.setSuccess(true)
            } catch (e: PurchasesTransactionException) {
                if (e.code == PurchasesErrorCode.PurchaseCancelledError) {
                    // User cancelled - set back to Uninitialized to allow retry
                    purchaseState.setUninitialized()
                } else {
                    throw e // Re-throw other errors
                }
            }
        }
    }

    fun restore() {
        launchJob(restoreState) { store, _ ->
            val result = Purchases.sharedInstance.awaitRestore()
            Logger.log("Paywall", "Restore successful: ${result.activeSubscriptions}")
            // A restore call that returns without error but finds no active subscriptions is still
            // reported as a failure by throwing.
            if (result.activeSubscriptions.isNotEmpty()) {
                store.setSuccess(true)
            } else {
                throw Exception("No active subscriptions found")
            }
        }
    }

    fun selectOption(option: SubscriptionPlan) {
        _selectedOption.value = option
    }
    
}
