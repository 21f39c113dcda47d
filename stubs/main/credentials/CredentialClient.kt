// Stand-in for the client of Google Play services' identity-credentials service
// (IdentityCredentialClient), which Maven Central does not serve.
package credentials

import android.content.Context

/**
 * A client of the identity-credentials service.
 */
interface CredentialService

class CredentialClient(val context: Context) : CredentialService
