/*
 * Provides a composable factory for a sign-in client. The client asks the device's credential
 * client for a Google ID token and wraps any token it gets in a GoogleCredential.
 */
package auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import credentials.CredentialClient
import model.SignInResult

/**
 * Google sign-in through the device's credential service.
 */
class SignInViewModel : ViewModel() {
    /**
     * The client is kept across recompositions and made anew only when the context changes.
     */
    @Composable
    fun rememberSignInClient(): SignInClient {
        val context = LocalContext.current
        return remember(context) { SignInClient(CredentialClient(context)) }
    }
}

/**
 * Holds nothing but the credential client, so a new instance made after a context change loses no
 * state.
 */
class SignInClient(private val credentialClient: CredentialClient) {
    /**
     * Null when the device holds no Google account to sign in with.
     */
    suspend fun signIn(): SignInResult =
        credentialClient.getGoogleIdToken()?.let { GoogleCredential(idToken = it) }
}
