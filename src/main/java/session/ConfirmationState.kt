/*
 * Gives session events a fixed, closed set of kinds to report.
 */
package session

/** The kind of event a [SessionEvent] reports. */
enum class ConfirmationState {
    UNKNOWN,
    SESSION_START,
}
