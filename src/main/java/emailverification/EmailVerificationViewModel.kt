/*
 * Drives email verification and the resend flow against AuthRepository. verifyToken writes the
 * result of verifyEmail into state. onResume reloads the profile and publishes its email.
 * resendVerification sends a new email, then holds canResend false until a cooldown timer clears
 * it.
 */
package emailverification

import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import kotlin.time.Duration.Companion.seconds

class EmailVerificationViewModel(
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    val state: StateStore<Unit> = StateStore(ViewState.Uninitialized)

    fun verifyToken(token: String) {
        launchJobWithResult(state) {
            authRepository.verifyEmail(token)
        }
    }

    val resendState = StateStore.create<Unit>()

    private val _canResend = MutableStateFlow(true)

    /**
     * False for a cooldown after each sent email.
     */
    val canResend = _canResend.asStateFlow()

    private val _email = MutableStateFlow<String?>(null)
    val email = _email.asStateFlow()

    /**
     * Re-reads the account from the server. Once it is verified, the app moves on from the prompt.
     */
    fun onResume() {
        viewModelScope.launch {
            try {
                // Email becomes null when the refreshed profile has no value.
                _email.value = authRepository.refreshProfile(refresh = true).value?.email
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.error("EmailVerificationViewModel", e)
            }
        }
    }

    fun resendVerification() {
        resendState.launchJobWithResult {
            authRepository.resendEmailVerification()
            // Reached only if resendEmailVerification returns without throwing, so a failed send
            // leaves resending enabled.
            _canResend.value = false
            // Launched in viewModelScope, so the cooldown runs apart from the resend job and ends
            // when the view model is cleared.
            viewModelScope.launch {
                delay(RESEND_COOLDOWN)
                _canResend.value = true
            }
        }
    }

    private companion object {
        val RESEND_COOLDOWN = 60.seconds
    }
}
