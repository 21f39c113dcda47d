/*
 * Sends the sign-up form to the auth repository and reports the outcome through one state store
 * that carries no payload.
 */
package app.ui.register

import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import com.nortarel.proposaic.model.data.auth.RegisterRequest

/**
 * A registered user is signed in at once, unverified, so the app moves on to the verification
 * prompt.
 */
class RegisterViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    /**
     * Unit because success gives the screen nothing to read beyond the fact that the call
     * finished.
     */
    val registerState = StateStore.create<Unit>()

    fun register(firstName: String, lastName: String, email: String, password: String) {
        registerState.launchJobWithResult {
            authRepository.register(RegisterRequest(firstName, lastName, email, password))
        }
    }
}
