/*
 * Sends Koin's log messages to logcat under one fixed tag, picking the logcat priority from the
 * Koin level.
 */
package app.logging

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Logs messages with Android's logging framework, logcat
 */
class AndroidLogger(level: Level) : Logger(level) {
    override fun display(level: Level, msg: String) {
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", msg)
            Level.INFO -> Log.i("[Koin]", msg)
            Level.WARNING -> Log.w("[Koin]", msg)
            // ERROR, and any level not matched above, is logged at error priority.
            Level.ERROR -> Log.e("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }
}
