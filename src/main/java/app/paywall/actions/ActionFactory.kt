/*
 * Supplies a CredentialService, backed by a CredentialClient built from the given Android context.
 */
package app.paywall.actions

import android.content.Context
import credentials.CredentialClient
import credentials.CredentialService

abstract class ActionFactory {
    companion object {
        fun createService(context: Context): CredentialService {
            return CredentialClient(context)
        }
    }
}
