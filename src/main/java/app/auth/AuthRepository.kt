package app.auth

import api.auth.AuthApi
import api.auth.model.ChangePasswordRequest
import api.auth.model.GoogleSignInRequest
import api.auth.model.LoginRequest
import api.auth.model.RegisterRequest
import api.auth.model.SignUpRequest
import api.auth.model.UpdateAccountRequest
import api.passwordreset.ConfirmPasswordResetRequest
import api.passwordreset.RequestPasswordResetRequest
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
     * Serializes profile loads, so concurrent callers on an empty cache trigger one getProfile
     * call instead of several.
     */
    private val mutex = Mutex()
    private val _state = MutableStateFlow<AuthResponse?>(null)

    /**
     * Returns the shared flow, so collectors also see later changes made by login, logout and
     * syncProfile.
     */
    suspend fun refreshProfile(refresh: Boolean = false): StateFlow<AuthResponse?> {
        // Loads the profile only when nothing is cached yet or a refresh is forced
        mutex.withLock {
            if (_state.value == null || refresh) {
                _state.value = authApi.getProfile()
            }
        }

        return _state.asStateFlow()
    }

    suspend fun fetchCurrentUser(refresh: Boolean = false): AuthResponse {
        mutex.withLock {
            if (_state.value == null || refresh) {
                _state.value = authApi.getProfile()
            }
        }

        return _state.value!!
    }

    suspend fun loginWithProvider(request: LoginRequest) {
        saveToken(authApi.login(request).accessToken)
    }

    /**
     * Dependent data is cleared before the token is wiped and the status flips, and the cached
     * profile is dropped so the next fetch reloads it.
     */
    suspend fun logOut() {
        profileRepository.clearProfile()
        documentRepository.clearAll()

        localStorage.clear()
        authStatusRepository.markUnauthenticated()
        _state.value = null
    }

    /**
     * Unlike fetchCurrentUser, this always calls getProfile, under the same lock.
     */
    suspend fun syncProfile() {
        mutex.withLock {
            val user = authApi.getProfile()
            _state.value = user
        }
    }

    suspend fun signIn(request: ChangePasswordRequest) {
        authApi.changePassword(request)
    }

    suspend fun registerDevice(request: RegisterRequest) {
        saveToken(authApi.register(request).accessToken)
    }

    suspend fun signUp(request: SignUpRequest) {
        saveToken(authApi.signInWithGoogle(GoogleSignInRequest(request.idToken)).accessToken)
    }

    suspend fun verifyEmail(token: String) {
        authApi.verifyEmail(token)
        // Re-reads the profile so the cache reflects the state after verification.
        syncProfile()
    }

    suspend fun updateProfile(request: ConfirmPasswordResetRequest) {
        authApi.confirmPasswordReset(request)
    }

    suspend fun resetPassword(request: UpdateAccountRequest) {
        authApi.updateAccount(request)
        // Runs only if updateAccount returns normally; if it throws, the session is kept.
        logOut()
    }

    suspend fun deleteAccount(request: RequestPasswordResetRequest) {
        authApi.requestPasswordReset(request)
    }

    suspend fun checkSession() {
        authApi.checkSession()
    }

    /**
     * Dropping the cached profile makes the next fetch load it for the new token.
     */
    private fun saveToken(accessToken: String?) {
        localStorage.saveToken(accessToken)

        authStatusRepository.markAuthenticated()
        _state.value = null
    }
}
