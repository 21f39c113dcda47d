/*
 * Loads the current user when created and keeps separate state stores for that load and for
 * resending the verification email; logging out runs in viewModelScope outside both.
 */
package ui.account

import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import com.nortarel.proposaic.model.data.auth.UserResponse
import kotlinx.coroutines.launch

class AccountViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    val userState = StateStore.create<UserResponse>()
    val resendEmailState = StateStore.create<Unit>()

    init {
        userState.launchJobWithResult { authRepository.fetchCurrentUser() }
    }

    fun resendVerificationEmail() {
        resendEmailState.launchJobWithResult { authRepository.resendEmailVerification() }
    }

    /**
     * The app leaves for Login once the user is signed out.
     */
    fun logOut() {
        // Launched outside any StateStore, so no loading or error state is recorded for this call.
        viewModelScope.launch { authRepository.logOut() }
    }
}
