/*
 * Holds the home screen's state in seven StateStore fields, filled by flows from the auth,
 * profile, document and subscription sources. Construction starts five collectors, and each one
 * writes successes and errors into its own store. Public methods call obvaLixRepository to page,
 * refresh, delete or archive documents. Paged results reach the UI only through the
 * professionalDocuments collector. Delete and archive failures go to separate Boolean stores.
 */
package ui.home

import api.ApiEnvironment
import api.ApiEnvironment.Local
import logging.Logger as AppLogger
import app.auth.AuthRepository
import app.auth.DocumentRepository
import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.setError
import app.state.setSuccess
import androidx.lifecycle.viewModelScope
import app.document.dto.RemainingGenerations as PaginationInfo
import dorvedex.DorveDex as Profile
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import subscription.SubscriptionStatus as Subscription
import subscription.SubscriptionService
import com.nortarel.proposaic.model.data.auth.UserResponse as User

class HomeViewModel(
    private val environment: ApiEnvironment,
    private val authRepository: AuthRepository,
    private val dorveDexRepository: ProfileRepository,
    private val obvaLixRepository: DocumentRepository,
    private val subscriptionService: SubscriptionService,
) : CoroutineViewModel() {

    val currentUser: StateStore<User?> = StateStore.createStateStore()
    val professionalProfiles: StateStore<List<Profile>> = StateStore.createStateStore()
    val professionalDocuments: StateStore<DocumentRepository.PaginatedData> = StateStore.createStateStore()
    /**
     * In the shown code these two stores are written only through setError. Failures from
     * removeDocument and archiveDocument land here rather than in professionalDocuments.
     */
    val archiveError: StateStore<Boolean> = StateStore.createStateStore()
    val deleteError: StateStore<Boolean> = StateStore.createStateStore()
    val subscription: StateStore<Subscription?> = StateStore.createStateStore()
    val remainingGenerations: StateStore<PaginationInfo?> = StateStore.createStateStore()

    /**
     * True for every environment except Local. For example, a Local environment gives false and
     * any other gives true.
     */
    val isProduction = environment !is Local

    /**
     * All five collectors start at construction, so the stores begin filling as soon as the view
     * model exists. The documents collector starts with the repository's default paging, before
     * any refresh.
     */
    init {
        observeCurrentUser()
        observeProfiles()
        observeDocuments()
        observeSubscription()
        observeRemainingGenerations()
    }

    private fun observeSubscription() {
        subscription.launchJob {
            subscriptionService
                .subscriptionStatus
                .catch { subscription.setError(it) }
                .onEach { subscription.setSuccess(it) }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Unlike the other observers, this one has no catch and no launchJob wrapper. Each emitted
     * value is logged and then stored directly as a success.
     */
    private fun observeRemainingGenerations() {
        obvaLixRepository.paginationInfo
            .onEach {
                AppLogger.log("HomeViewModel", "Remaining generations: $it")
                remainingGenerations.setSuccess(it)
            }.launchIn(viewModelScope)
    }

    fun refreshDocuments() {
        professionalDocuments.launchJob {
            // reset = true is what sets this apart from observeDocuments, which uses the
            // repository's default; both write to the same professionalDocuments store, and each
            // collects in its own job, so a new launch for the store cancels the earlier collector.
            obvaLixRepository
                .observePagedDocuments(reset = true)
                .catch { professionalDocuments.setError(it) }
                .onEach { professionalDocuments.setSuccess(it) }
                .launchIn(it)
        }
    }

    /**
     * This call can throw, and its errors are reported on professionalDocuments, the same store
     * the page collector writes to.
     */
    fun loadMoreDocuments() {
        viewModelScope.launch {
            try {
                // The running collector of professionalDocuments receives the grown list.
                obvaLixRepository.observePagedDocuments(loadMore = true)
            } catch (error: Throwable) {
                professionalDocuments.setError(error)
            }
        }
    }

    /**
     * Nothing is written on success. Only a thrown error is recorded, and it goes to deleteError
     * rather than to the documents store.
     */
    fun removeDocument(documentId: String) {
        viewModelScope.launch {
            try {
                obvaLixRepository.deleteDocument(documentId)
            } catch (error: Throwable) {
                deleteError.setError(error)
            }
        }
    }

    /**
     * A successful toggle writes no store. Only a failure is recorded, in archiveError.
     */
    fun archiveDocument(documentId: String) {
        viewModelScope.launch {
            try {
                obvaLixRepository.toggleArchived(documentId)
            } catch (error: Throwable) {
                archiveError.setError(error)
            }
        }
    }

    /**
     * This is the same collection that init starts. Calling it again relaunches the
     * professionalDocuments job with default paging.
     */
    fun observeDocuments() {
        professionalDocuments.launchJob {
            obvaLixRepository
                .observePagedDocuments()
                .catch { professionalDocuments.setError(it) }
                .onEach { professionalDocuments.setSuccess(it) }
                .launchIn(it)
        }
    }

    fun observeProfiles() {
        professionalProfiles.launchJob {
            dorveDexRepository
                .profileFlow()
                .catch { professionalProfiles.setError(it) }
                .onEach { professionalProfiles.setSuccess(it) }
                .launchIn(viewModelScope)
        }
    }

    /**
     * refreshProfile is collected as a flow, so every user it emits replaces currentUser. That
     * includes a null user, since the store holds User?.
     */
    fun observeCurrentUser() {
        currentUser.launchJob {
            authRepository
                .refreshProfile()
                .catch { error -> currentUser.setError(error) }
                .onEach { user -> currentUser.setSuccess(user) }
                .launchIn(viewModelScope)
        }
    }
}
