/*
 * Keeps RevenueCat customer info in step with the app's sign-in state and exposes it as a
 * subscription-status flow. initializePurchases configures the SDK once under a mutex, installs
 * the delegate and starts a collector on the auth status flow. Authenticated states log the
 * fetched user in, and unauthenticated states log out. Login, logout, delegate callbacks and promo
 * purchases all write the latest CustomerInfo into one MutableStateFlow, which subscriptionStatus
 * maps to Yearly, Monthly or NotSubscribed. Every coroutine here runs on one scope bound to the
 * main dispatcher.
 */
package subscription

import app.auth.AuthRepository
import app.auth.AuthState
import app.auth.AuthStatusRepository
import com.revenuecat.purchases.kmp.LogLevel
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.PurchasesDelegate
import com.revenuecat.purchases.kmp.configure
import com.revenuecat.purchases.kmp.ktx.awaitLogIn
import com.revenuecat.purchases.kmp.ktx.awaitLogOut
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.PurchasesError
import com.revenuecat.purchases.kmp.models.StoreProduct
import com.revenuecat.purchases.kmp.models.StoreTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant
import logging.Logger
import subscription.SubscriptionStatus.Monthly
import subscription.SubscriptionStatus.NotSubscribed
import subscription.SubscriptionStatus.Yearly

/**
 * Service responsible for managing RevenueCat subscription operations.
 * This service handles:
 * - RevenueCat SDK initialization
 * - Auth state observation and user identity synchronization
 * - Providing subscription status information via dedicated flow
 * - Mapping subscription states to application-specific models
 */
public class SubscriptionService(
    private val authRepository: AuthRepository,
    private val authStatusRepository: AuthStatusRepository,
) {
    /**
     * SupervisorJob keeps a failure in one launched coroutine, such as the auth collector, from
     * cancelling the others on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds the auth-status collector, so that observeAuthStatus can cancel an earlier one before
     * it starts another.
     */
    private var job: Job? = null
    /**
     * The id last logged in to RevenueCat. It is null before any login and after logout. syncLogin
     * uses it to skip repeat logins and to log out a different earlier user.
     */
    private var currentUserId: String? = null
    
    // State management for customer info
    private val customerInfoState = MutableStateFlow<CustomerInfo?>(null)
    /**
     * The read-only view that subscriptionStatus maps. Null means no info has arrived yet or a
     * logout failed.
     */
    private val customerInfoFlow = customerInfoState.asStateFlow()
    
    companion object {
        public fun create(authRepository: AuthRepository, authStatusRepository: AuthStatusRepository): SubscriptionService = SubscriptionService(authRepository, authStatusRepository)
        
        /**
         * Helper to get the app user ID safely
         */
        public fun appUserId(): String? = try {
            // Any exception from reading the shared instance yields the text "Not available"
            // instead of an id.
            Purchases.sharedInstance.appUserID
        } catch (e: Exception) {
            "Not available"
        }
    }
    
    /**
     * Guards initialized, so concurrent initializePurchases calls configure the SDK at most once.
     */
    private val mutex = Mutex()
    private var initialized = false

    /**
     * Initializes the RevenueCat SDK and sets up auth state observation.
     */
    fun initializePurchases() {
        // The work runs in a launched coroutine, so the SDK may not yet be configured when this
        // method returns.
        scope.launch {
            mutex.withLock {
                if (initialized) {
                    Logger.i("Purchases", "SubscriptionService already initialized, skipping")
                    // return@launch leaves the coroutine, and withLock still releases the mutex on
                    // the way out.
                    return@launch
                }
                
                Logger.i("Purchases", "Initializing SubscriptionService")
                
                // set log level
                Purchases.logLevel = LogLevel.DEBUG
                
                // Try to configure Purchases
                try {
                    Purchases.configure("YOUR_REVENUECAT_API_KEY")
                    Purchases.sharedInstance.delegate = delegate
                    
                    // Set up auth status observation
                    observeAuthStatus()
                    
                    // Set only after configure, the delegate and the observer all succeed. If any
                    // of them throws, it stays false, so a later call tries again.
                    initialized = true
                } catch (e: Exception) {
                    Logger.w("Purchases", "Error initializing RevenueCat: ${e.message}")
                    // Don't fail initialization - allow app to continue without Purchases
                }
            }
        }
    }
    
    /**
     * Set up auth state observation to sync user identity with RevenueCat
     */
    private fun observeAuthStatus() {
        // Cancelling first keeps a single collector syncing identity at a time.
        job?.cancel()
        // collectLatest cancels an unfinished login or logout when a new status arrives, so only
        // the newest status is acted on.
        job = scope.launch {
            // This collector will automatically be cancelled when the job is cancelled
            authStatusRepository.state.collectLatest { status ->
                Logger.i("Purchases", "Auth status changed: $status")
                
                // Unknown leaves the RevenueCat identity and the stored state unchanged.
                when (status) {
                    is AuthState.Authenticated -> {
                        // Get user ID and sync with RevenueCat
                        try {
                            // If fetching the user throws, the error is logged and skipped, and
                            // RevenueCat keeps its previous identity.
                            val user = authRepository.fetchCurrentUser()
                            syncLogin(user.id)
                        } catch (e: Exception) {
                            Logger.w("Purchases", "Failed to get user after authentication: ${e.message}")
                        }
                    }
                    is AuthState.Unauthenticated -> {
                        syncLogout()
                    }
                    is AuthState.Unknown -> {
                    }
                }
            }
        }
    }
    
    /**
     * Sync user login with RevenueCat
     */
    private suspend fun syncLogin(userId: String) {
        // Avoid re-logging in the same user
        if (userId == currentUserId) return
        
        // Example: with currentUserId "a" and a new id "b", "a" is logged out and then "b" is
        // logged in. currentUserId and the state change only after the login succeeds, so a
        // failure leaves currentUserId at "a".
        try {
            // If there was a previous user, log them out first
            if (currentUserId != null) {
                Logger.i("Purchases", "Logging out previous user: $currentUserId")
                val logoutResult = Purchases.sharedInstance.awaitLogOut()
                Logger.i("Purchases", "Logged out previous user, subscriptions: ${logoutResult.activeSubscriptions}")
            }
            
            Logger.i("Purchases", "Logging in new user: $userId")
            val logInResult = Purchases.sharedInstance.awaitLogIn(userId)
            val customerInfo = logInResult.customerInfo
            currentUserId = userId
            
            // Update our state with new customer info
            customerInfoState.value = customerInfo
            
            Logger.i("Purchases", "Logged in user, subscriptions: ${customerInfo.activeSubscriptions}")
        } catch (e: Exception) {
            Logger.w("Purchases", "Failed to sync user identity: ${e.message}")
        }
    }
    
    /**
     * Handle user logout from RevenueCat
     */
    private suspend fun syncLogout() {
        // Unlike syncLogin, this has no early return, so it runs on every Unauthenticated status
        // even when no user was logged in.
        try {
            Logger.i("Purchases", "Handling user logout")
            val customerInfo = Purchases.sharedInstance.awaitLogOut()
            currentUserId = null
            
            // Update state with customer info after logout
            customerInfoState.value = customerInfo
            
            Logger.i("Purchases", "User logged out from RevenueCat")
        } catch (e: Exception) {
            Logger.w("Purchases", "Failed to log out from RevenueCat: ${e.message}")
            // Reset state anyway
            currentUserId = null
            // A null state makes subscriptionStatus report NotSubscribed.
            customerInfoState.value = null
        }
    }
    
    // Flow for subscription status
    val subscriptionStatus: Flow<SubscriptionStatus> get() {
        // Ensure initialization starts when status is requested
        scope.launch {
            // Every read of this property launches this check. initializePurchases starts its own
            // coroutine, which waits for this same mutex, so the real initialization runs only
            // after this lock is released.
            mutex.withLock {
                if (!initialized) {
                    initializePurchases()
                }
            }
        }
        
        // Each read returns a new mapped flow over the shared state. The StateFlow hands each
        // collector its current value at once, so a collector gets NotSubscribed while the info is
        // still null.
        return customerInfoFlow.map { customerInfo ->
            if (customerInfo == null) {
                Logger.e("Purchases", "CustomerInfo is null, returning NOT_SUBSCRIBED")
                return@map NotSubscribed
            }
            
            val activeSubscriptions = customerInfo.activeSubscriptions
            Logger.d("Purchases", "Mapping subscription status from: $activeSubscriptions")
            
            // The annual id is checked first, so a customer with both ids active maps to Yearly.
            // An active id with no entry in allExpirationDateMillis maps to NotSubscribed. The
            // expiration millis become the Instant stored in Yearly or Monthly.
            when {
                activeSubscriptions.contains("proposaic_pro_annualy:proposaic-pro-annualy") -> {
                    Logger.i("Purchases", "Detected YEARLY_SUBSCRIPTION")
                    val expiration_date = customerInfo.allExpirationDateMillis["proposaic_pro_annualy:proposaic-pro-annualy"] ?: return@map NotSubscribed
                    Yearly(Instant.fromEpochMilliseconds(expiration_date))
                }
                activeSubscriptions.contains("proposaic_pro_monthly:proposaic-pro-monthly") -> {
                    Logger.i("Purchases", "Detected MONTHLY_SUBSCRIPTION")
                    val expiration_date = customerInfo.allExpirationDateMillis["proposaic_pro_monthly:proposaic-pro-monthly"] ?: return@map NotSubscribed
                    Monthly(Instant.fromEpochMilliseconds(expiration_date))
                }
                else -> {
                    Logger.i("Purchases", "Detected NOT_SUBSCRIBED")
                    NotSubscribed
                }
            }
        }
    }
    
    // PurchasesDelegate implementation
    private val delegate = object : PurchasesDelegate {
        override fun onCustomerInfoUpdated(customerInfo: CustomerInfo) {
            Logger.i("Purchases", "Customer info updated from RevenueCat: ${customerInfo.activeSubscriptions}")
            
            // The write goes through the same main-dispatcher scope as the login and logout
            // writes.
            scope.launch {
                customerInfoState.value = customerInfo
            }
        }
        
        override fun onPurchasePromoProduct(
            product: StoreProduct,
            startPurchase: ((PurchasesError, Boolean) -> Unit, (StoreTransaction, CustomerInfo) -> Unit) -> Unit
        ) {
            // startPurchase takes the failure callback first and the success callback second. This
            // passes each one on to the matching private handler below.
            startPurchase(
                { error, userCancelled -> 
                    onPromoPurchaseFailed(error, userCancelled)
                },
                { storeTransaction, customerInfo ->
                    onPromoPurchaseSuccess(storeTransaction, customerInfo)
                }
            )
        }
        
        // A failed or cancelled promo purchase is only logged, and the stored state is unchanged.
        private fun onPromoPurchaseFailed(error: PurchasesError, userCancelled: Boolean) {
            Logger.w("Purchases", "Promo purchase failed: ${error.message}, cancelled by user: $userCancelled")
        }

        private fun onPromoPurchaseSuccess(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
            scope.launch {
                customerInfoState.value = customerInfo
                Logger.i("Purchases", "Customer info updated via promo purchase: ${customerInfo.activeSubscriptions}")
            }
            // The state write above is launched, so this log line can run before it.
            Logger.i("Purchases", "Promo purchase successful: ${storeTransaction.productIds.joinToString()}")
        }
    }
}
