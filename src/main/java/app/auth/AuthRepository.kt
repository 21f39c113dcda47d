/*
 * Caches the signed-in user's account in a state flow and loads it from the API under a mutex.
 * Login, registration and Google sign-in store the returned access token, mark the session
 * authenticated and drop the cached account so the next read reloads it. Logging out clears
 * profile, documents and local storage, marks the session unauthenticated and empties the cache.
 * Account deletion and email verification build on those steps, and the remaining calls forward
 * straight to the API.
 */
package app.auth

import api.auth.AuthApi
import com.nortarel.proposaic.model.data.auth.ChangePasswordRequest
import com.nortarel.proposaic.model.data.auth.GoogleSignInRequest
import com.nortarel.proposaic.model.data.auth.LoginRequest
import com.nortarel.proposaic.model.data.auth.RegisterRequest
import com.nortarel.proposaic.model.data.auth.UpdateAccountRequest
import com.nortarel.proposaic.model.data.auth.UserResponse
import com.nortarel.proposaic.model.data.password.ConfirmPasswordResetRequest
import com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import storage.LocalStorage

class AuthRepository(
    private val authApi: AuthApi,
    private val localStorage: LocalStorage,
    private val authStatusRepository: AuthStatusRepository,
    private val documentRepository: DocumentRepository,
    private val profileRepository: ProfileRepository,
) {
    /**
     * Serializes profile loads, so concurrent callers on an empty cache trigger one getAccount
     * call instead of several.
     */
    private val mutex = Mutex()
    /**
     * Null means not loaded yet or signed out, and both saveToken and logOut reset it to null so
     * the next refreshProfile or fetchCurrentUser calls getAccount again.
     */
    private val _state = MutableStateFlow<UserResponse?>(null)

    /**
     * Returns a read-only view of the same flow on every call, so collectors also see later
     * changes from syncProfile, saveToken and logOut.
     */
    suspend fun refreshProfile(refresh: Boolean = false): StateFlow<UserResponse?> {
        // Loads the profile only when nothing is cached yet or a refresh is forced
        mutex.withLock {
            if (_state.value == null || refresh) {
                _state.value = authApi.getAccount()
            }
        }

        return _state.asStateFlow()
    }

    suspend fun fetchCurrentUser(refresh: Boolean = false): UserResponse {
        mutex.withLock {
            if (_state.value == null || refresh) {
                _state.value = authApi.getAccount()
            }
        }

        // Reads the cache after the lock is released rather than keeping a value taken inside it.
        return _state.value!!
    }

    suspend fun login(request: LoginRequest) {
        saveToken(authApi.login(request).accessToken)
    }

    /**
     * Clears the dependent repositories before wiping local storage, then flips the auth status,
     * and resets the cache last without taking the mutex.
     */
    suspend fun logOut() {
        profileRepository.clearProfile()
        documentRepository.clearAll()

        localStorage.clear()
        authStatusRepository.markUnauthenticated()
        _state.value = null
    }

    /**
     * Unlike fetchCurrentUser, this always calls getAccount, under the same lock.
     */
    suspend fun syncProfile() {
        mutex.withLock {
            _state.value = authApi.getAccount()
        }
    }

    suspend fun changePassword(request: ChangePasswordRequest) {
        authApi.changePassword(request)
    }

    suspend fun register(request: RegisterRequest) {
        saveToken(authApi.register(request).accessToken)
    }

    suspend fun googleSignIn(request: GoogleSignInRequest) {
        saveToken(authApi.googleSignIn(request).accessToken)
    }

    /**
     * Once the confirmation succeeds, syncProfile replaces the cache even when an account was
     * already loaded.
     */
    suspend fun verifyEmail(token: String) {
        authApi.confirmEmail(token)
        syncProfile()
    }

    suspend fun confirmPasswordReset(request: ConfirmPasswordResetRequest) {
        authApi.confirmPasswordReset(request)
    }

    /**
     * If updateAccount throws, logOut is never reached, so local data and the authenticated status
     * stay in place.
     */
    suspend fun deleteAccount(request: UpdateAccountRequest) {
        authApi.updateAccount(request)
        logOut()
    }

    suspend fun requestPasswordReset(request: RequestPasswordResetRequest) {
        authApi.requestPasswordReset(request)
    }

    suspend fun resendEmailVerification() {
        authApi.resendEmailVerification()
    }

    /**
     * Marks the session authenticated whatever token is passed, and clearing the cache keeps an
     * account loaded before this sign-in from being returned afterwards.
     */
    private fun saveToken(accessToken: String?) {
        localStorage.saveToken(accessToken)

        authStatusRepository.markAuthenticated()
        _state.value = null
    }
}
