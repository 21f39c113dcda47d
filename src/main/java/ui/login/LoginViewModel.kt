/*
 * Turns sign-in requests from the login screen into AuthRepository calls. Each call runs through
 * uiState, so either method reports its progress and outcome in the same shared state.
 */
package ui.login

import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import auth.GoogleCredential
import com.nortarel.proposaic.model.data.auth.GoogleSignInRequest
import com.nortarel.proposaic.model.data.auth.LoginRequest

/**
 * On success the repository marks the user signed in, and the app moves on from Login.
 */
class LoginViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    /**
     * Email and Google sign-in both write here, so the screen observes one state whichever path
     * the user takes.
     */
    val uiState = StateStore.create<Unit>()

    fun login(email: String, password: String) {
        uiState.launchJobWithResult {
            authRepository.login(LoginRequest(email, password))
        }
    }

    fun signInWithGoogle(credential: GoogleCredential) {
        uiState.launchJobWithResult {
            // Only the credential's ID token is passed on to the repository.
            authRepository.googleSignIn(GoogleSignInRequest(credential.idToken))
        }
    }
}
