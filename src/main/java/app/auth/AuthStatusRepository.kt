/*
 * Holds the session state as a flow that starts Unknown and is set during construction from
 * whether a stored token exists, and AuthRepository updates it on sign-in and sign-out.
 */
package app.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import storage.LocalStorage

class AuthStatusRepository(
    localStorage: LocalStorage,
) {
    private val _state = MutableStateFlow<AuthState>(AuthState.Unknown)
    val state: StateFlow<AuthState>
        get() = _state

    /**
     * Unknown is replaced before the constructor returns, so readers of this instance never see
     * it.
     */
    init {
        val isAuthenticated = localStorage.loadToken() != null

        if (isAuthenticated.not()) {
            markUnauthenticated()
        } else {
            markAuthenticated()
        }
    }

    fun markAuthenticated() {
        _state.value = AuthState.Authenticated
    }

    fun markUnauthenticated() {
        _state.value = AuthState.Unauthenticated
    }
}
