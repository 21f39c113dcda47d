/*
 * Pairs SessionDetails with a ConfirmationState event type and Android ApplicationInfo.
 */
package session

import android.content.pm.ApplicationInfo

data class SessionEvent(
    val eventType: ConfirmationState,
    val sessionData: SessionDetails,
    val applicationInfo: ApplicationInfo
)
