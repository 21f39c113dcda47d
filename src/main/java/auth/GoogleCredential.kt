package auth

/**
 * A Google account's credential from sign-in. The app posts its ID token to the server, which
 * signs the account in.
 */
data class GoogleCredential(
    val idToken: String
)
