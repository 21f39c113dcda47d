/*
 * Sends each reported throwable, with its stack trace, to logcat at error level under one fixed
 * tag.
 */
package reporting

import logging.Logger

/**
 * Reports errors shown to the user by writing them to the app's log.
 */
object ErrorReporter {
    fun report(throwable: Throwable) {
        Logger.error("ErrorReporter", throwable)
    }
}
