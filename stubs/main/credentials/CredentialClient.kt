// Stand-in for the client of Google Play services' identity-credentials service
// (IdentityCredentialClient), which Maven Central does not serve. Its Google sign-in hands back an ID
// token for the Google account the stand-in holds: an unsigned JWT that the replacement server decodes.
package credentials

import android.content.Context
import java.util.Base64
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A client of the identity-credentials service.
 */
interface CredentialService

/**
 * A Google account held on the device.
 */
data class GoogleAccount(
    val id: String,
    val email: String,
    val givenName: String,
    val familyName: String
)

class CredentialClient(val context: Context) : CredentialService {
    /**
     * Signs in with the held account and returns its ID token, "base64url(header).base64url(payload)."
     * whose payload has sub, email, given_name and family_name; null when no account is held.
     */
    suspend fun getGoogleIdToken(): String? {
        val held = account ?: return null
        val header = buildJsonObject {
            // Google's own ID tokens are RS256-signed JWTs that also carry iss, aud, exp and iat;
            // this stub sets alg to none, adds no signature and puts in only four claims.
            put("alg", "none")
            put("typ", "JWT")
        }
        val payload = buildJsonObject {
            put("sub", held.id)
            put("email", held.email)
            put("given_name", held.givenName)
            put("family_name", held.familyName)
        }
        return "${encode(header.toString())}.${encode(payload.toString())}."
    }

    companion object {
        /**
         * The account the device holds; tests may put another one here, or null for none.
         */
        @Volatile
        var account: GoogleAccount? = GoogleAccount("100000000000000000001", "google.user@gmail.com", "Google", "User")

        private fun encode(text: String): String =
            Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())
    }
}
