/*
 * Holds the two password-reset steps in separate state stores. requestPasswordReset sends the
 * email and reports through resetState, which the screen observes. submit sends the reset token
 * and the new password through confirmationState. Each step wraps one repository call in a job
 * tied to its own store.
 */
package app.resetpassword

import app.auth.AuthRepository
import com.nortarel.proposaic.model.data.password.ConfirmPasswordResetRequest
import com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState

class ResetPasswordViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    /**
     * Starts uninitialized, and the screen sets it back to that state when its error dialog is
     * dismissed.
     */
    val resetState = StateStore<Unit>(ViewState.Uninitialized)

    fun requestPasswordReset(email: String) {
        // The repository call runs through launchJobWithResult, which is handed resetState.
        launchJobWithResult(resetState) {
            authRepository.requestPasswordReset(RequestPasswordResetRequest(email))
        }
    }

    val confirmationState = StateStore.create<Unit>()

    /**
     * Sets the new password with the token from the reset link.
     */
    fun submit(token: String, newPassword: String, confirmPassword: String) {
        confirmationState.launchJobWithResult {
            // The match check runs before the repository call, so mismatched passwords never reach
            // confirmPasswordReset, and only newPassword is sent.
            require(newPassword == confirmPassword) { "Passwords do not match" }
            authRepository.confirmPasswordReset(ConfirmPasswordResetRequest(token, newPassword))
        }
    }
}
