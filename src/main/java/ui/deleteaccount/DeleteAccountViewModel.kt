/*
 * Loads the current user at creation and sends an account update marked isDeleted with the typed
 * email; each call is tracked in its own state store.
 */
package ui.deleteaccount

import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import com.nortarel.proposaic.model.data.auth.UpdateAccountRequest
import com.nortarel.proposaic.model.data.auth.UserResponse

class DeleteAccountViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    val deleteState = StateStore.create<Unit>()
    val userState = StateStore.create<UserResponse>()

    init {
        userState.launchJobWithResult { authRepository.fetchCurrentUser() }
    }

    /**
     * The server checks the email against the account's; on success the user is logged out.
     */
    fun deleteAccount(email: String) {
        // Each call launches a new job through deleteState, and the email is passed on exactly as
        // given.
        deleteState.launchJobWithResult {
            authRepository.deleteAccount(UpdateAccountRequest(email = email, isDeleted = true))
        }
    }
}
