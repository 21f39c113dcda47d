package session

/**
 * Pairs a session's data and app info with one confirmation state.
 */
data class SessionEvent(
    val eventType: ConfirmationState,
    val sessionData: SessionData,
    val applicationInfo: ApplicationInfo
)
