/*
 * Drives the app's navigation state from the sign-in status. A collector on the auth status flow
 * starts the user-specific observers when the user is authenticated, and logs out and resets every
 * user store when not. Most screen state sits in its own StateStore. Each store is filled by a job
 * that collects a repository or service flow and records success or error. Subscription setup runs
 * at most once per session, guarded by a flag that the sign-out path clears. Navigation readiness
 * and onboarding completion are written to persistence and to in-memory state together.
 */
package app.navigation

import androidx.lifecycle.viewModelScope
import com.nortarel.proposaic.model.data.auth.UserResponse as UserResponseDto
import app.auth.AuthRepository
import app.auth.AuthStatusRepository
import app.auth.DocumentRepository
import app.auth.OnboardingRepository
import app.document.dto.ObvaLix as Document
import app.document.dto.RemainingGenerations
import logging.Logger as AppLogger
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.isLoading
import app.state.setError
import app.state.setSuccess
import app.state.setUninitialized
import storage.LocalStorage
import subscription.SubscriptionService
import subscription.SubscriptionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AppNavigationViewModel(
    private val localStorage: LocalStorage,
    private val authRepository: AuthRepository,
    authStatusRepository: AuthStatusRepository,
    private val obvaLixRepository: DocumentRepository,
    private val subscriptionService: SubscriptionService,
    private val onboardingRepository: OnboardingRepository,
) : CoroutineViewModel() {
    companion object {
        private const val TAG = "AppNavigationViewModel"
    }

    // Set once the subscription service has been set up for the current session.
    private var subscriptionInitialized = false
    /**
     * Exposed as the repository's own state; setCurrentDocument reads its current value rather
     * than collecting it.
     */
    val authStatusFlow = authStatusRepository.state

    val professionalDocuments = StateStore.create<List<Document>?>()
    val currentDocument = StateStore.create<Document?>()
    /**
     * Seeded from storage so a restarted app keeps readiness; markNavigationReady updates storage
     * and this flow together.
     */
    val navigationReady = MutableStateFlow(localStorage.isNavigationReady())

    val onboardingState = StateStore.create<Boolean>()
    val subscriptionStatus = StateStore.create<SubscriptionStatus?>()
    val remainingGenerations = StateStore.create<RemainingGenerations?>()
    val userData = StateStore.create<UserResponseDto?>()

    init {
        AppLogger.info(TAG, "ViewModel Initializing")
        // Runs again on every auth emission, so a repeated authenticated value re-enters this
        // branch; only initSubscriptionService and observeUserData carry guards against redoing
        // their work.
        authStatusFlow.onEach { authStatus ->
            AppLogger.info(
                TAG,
                "Auth status changed: isAuthenticated=${authStatus.isAuthenticated}",
            )

            if (authStatus.isAuthenticated) {
                AppLogger.debug(TAG, "User is authenticated. Initializing user-specific data and services.")
                initSubscriptionService()
                observeOnboardingState()
                observeUserData()
                observeRemainingGenerations()
                observeProfessionalDocuments()
                observeCurrentDocument()
            } else {
                AppLogger.debug(TAG, "User is not authenticated. Clearing user-specific data and resetting states.")
                // A session the server refused (401) ends here too: the user's cached data goes with it.
                authRepository.logOut()
                userData.setUninitialized()
                professionalDocuments.setUninitialized()
                currentDocument.setUninitialized()
                subscriptionStatus.setUninitialized()
                remainingGenerations.setUninitialized()
                // Cleared so the next sign-in calls initializePurchases again and reloads
                // subscription status.
                subscriptionInitialized = false
            }
        }.launchIn(viewModelScope)
    }

    private fun observeRemainingGenerations() {
        AppLogger.info(TAG, "Initializing remaining generations flow.")
        remainingGenerations.launchJob {
            // Collected in the scope that launchJob hands in as it; the store is named explicitly
            // here, while the other observers call setSuccess unqualified.
            obvaLixRepository.paginationInfo.onEach { remaining ->
                AppLogger.info(TAG, "Remaining generations updated: $remaining")
                remainingGenerations.setSuccess(remaining)
            }.launchIn(it)
        }
    }

    private fun initSubscriptionService() {
        if (!subscriptionInitialized) {
            try {
                AppLogger.info(TAG, "Initializing SubscriptionService")
                subscriptionService.initializePurchases()
                // The flag is set only after both calls return, so if initializePurchases throws,
                // it stays false and the next authenticated emission retries the setup.
                loadSubscriptionStatus()
                subscriptionInitialized = true
            } catch (e: Throwable) {
                AppLogger.error(TAG, "SubscriptionService initialization failed $e")
            }
        } else {
            AppLogger.info(TAG, "SubscriptionService already initialized for this session, skipping init.")
        }
    }

    private fun loadSubscriptionStatus() {
        AppLogger.info(TAG, "Loading subscription status.")
        subscriptionStatus.launchJob {
            // catch sits upstream of onEach, so it records only errors raised by the service flow;
            // an exception thrown inside onEach is not handled here.
            subscriptionService.subscriptionStatus.catch { error -> setError(error) }.onEach { result ->
                AppLogger.debug(TAG, "Subscription status received: $result")
                setSuccess(result)
            }.launchIn(it)
        }
    }

    private fun observeUserData() {
        // Skips only while a refresh is still loading; a store already in success or error state
        // gets a fresh refreshProfile collection.
        if (userData.value.isLoading()) {
            AppLogger.info(TAG, "User observation already in progress.")
            return
        }
        AppLogger.info(TAG, "Starting user observation.")
        userData.launchJob {
            authRepository.refreshProfile().catch { error ->
                setError(error)
            }.onEach { result ->
                AppLogger.info(TAG, "User data received: emailVerified=${result?.isVerified}")
                setSuccess(result)
            }.launchIn(it)
        }
    }

    /**
     * Does nothing but log when setup has not completed, either before sign-in or after
     * initializePurchases failed.
     */
    fun refreshSubscriptionStatus() {
        if (subscriptionInitialized) {
            AppLogger.info(TAG, "Manually refreshing subscription status")
            loadSubscriptionStatus()
        } else {
            AppLogger.warning(TAG, "Cannot refresh subscription status - service not initialized (user likely not authenticated).")
        }
    }

    fun setCurrentDocument(documentId: String) {
        // Signed-out selections are dropped rather than queued, since the repository is never
        // called.
        if (authStatusFlow.value.isAuthenticated) {
            obvaLixRepository.selectDocument(documentId)
        } else {
            AppLogger.warning(TAG, "Attempted to set current document while not authenticated.")
        }
    }

    fun markNavigationReady() {
        // Storage is written first, so the flag survives a restart even if nothing is collecting
        // the flow.
        localStorage.markNavigationReady()
        navigationReady.value = true
    }

    fun completeOnboarding() {
        onboardingRepository.markOnboardingCompleted()
        // Sets the store directly instead of re-reading isOnboardingCompleted from the repository.
        onboardingState.setSuccess(true)
    }

    private fun observeCurrentDocument() {
        AppLogger.info(TAG, "Updating current document flow.")
        currentDocument.launchJob {
            obvaLixRepository.getSelectedDocument().catch { error ->
                setError(error)
            }.onEach { document ->
                AppLogger.info(TAG, "Current document updated: ${document?.id}")
                currentDocument.setSuccess(document)
            }.launchIn(it)
        }
    }

    private fun observeProfessionalDocuments() {
        AppLogger.info(TAG, "Updating professional documents list.")
        professionalDocuments.launchJob {
            // Each emission replaces the whole list with that page's items rather than appending
            // to it.
            obvaLixRepository.observeArchivedDocuments().catch { error ->
                setError(error)
            }.onEach { paginated ->
                AppLogger.info(TAG, "Professional documents updated: Count=${paginated.items.size}")
                // Only the items are kept. The pagination details are dropped here and reach
                // remainingGenerations through paginationInfo.
                setSuccess(paginated.items)
            }.launchIn(it)
        }
    }

    private fun observeOnboardingState() {
        // Reads the completion flag once per authenticated emission, unlike the other observers,
        // which keep collecting a flow.
        onboardingState.launchJobWithResult { onboardingRepository.isOnboardingCompleted() }
    }

    fun clearDocuments() {
        // currentDocument is not reset here; it changes only through what getSelectedDocument
        // emits.
        obvaLixRepository.clearSelection()
    }
}
