/*
 * Checks that the new password was entered the same way twice, then asks the auth repository to
 * change it, reporting the outcome through one Unit state store.
 */
package changepassword

import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import com.nortarel.proposaic.model.data.auth.ChangePasswordRequest

class ChangePasswordViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    val uiState = StateStore.create<Unit>()

    /**
     * A wrong old password is refused by the server and ends in the failure state.
     */
    fun submit(oldPassword: String, newPassword: String, confirmNewPassword: String) {
        uiState.launchJobWithResult {
            // A mismatch throws IllegalArgumentException inside the launched block, before the
            // repository is called. The confirmation itself is never sent.
            require(newPassword == confirmNewPassword) { "Passwords do not match" }
            authRepository.changePassword(ChangePasswordRequest(oldPassword, newPassword))
        }
    }
}
