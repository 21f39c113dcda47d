package app.resetpassword

import app.auth.AuthRepository
import com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState

class ResetPasswordViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    val resetState = StateStore<Unit>(ViewState.Uninitialized)

    fun requestPasswordReset(email: String) {
        // The repository call runs through launchJob, which is handed resetState.
        launchJob(resetState) {
            authRepository.requestPasswordReset(RequestPasswordResetRequest(email))
        }
    }
}
