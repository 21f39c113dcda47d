/*
 * Session states in which isAuthenticated treats Unknown and Unauthenticated alike as false.
 */
package app.auth

sealed class AuthState {
    data object Authenticated : AuthState()
    data object Unauthenticated : AuthState()
    data object Unknown : AuthState()

    val isAuthenticated: Boolean
        get() = this is Authenticated
}
