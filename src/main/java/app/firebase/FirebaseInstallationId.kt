package app.firebase

/**
 * Holds the Firebase Installation ID (FID) and the authentication token.
 *
 * @property fid The Firebase Installation ID. Can be null.
 * @property authToken The authentication token associated with the installation ID. Can be null.
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?,
)
