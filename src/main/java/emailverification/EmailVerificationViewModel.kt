package emailverification

import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState

class EmailVerificationViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    /**
     * Starts Uninitialized, before verifyToken is called.
     */
    val state: StateStore<ViewState> = StateStore(ViewState.Uninitialized)

    /**
     * Passes state so the outcome of verifyEmail is reported there.
     */
    fun verifyToken(token: String) {
        launchJobWithResult(state) {
            authRepository.verifyEmail(token)
        }
    }
}
