/*
 * Forwards every call to android.util.Log at a fixed priority. log and d both write at debug
 * level, and the long names (debug, info, warning, warn, error) only delegate to the one-letter
 * methods.
 */
package logging

import android.util.Log

/**
 * The app's log, written to logcat with the caller's tag.
 */
object Logger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * Writes at error level, with the throwable's stack trace attached to the entry.
     */
    fun error(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    fun error(tag: String, message: String) = e(tag, message)

    fun debug(tag: String, message: String) = d(tag, message)

    fun info(tag: String, message: String) = i(tag, message)

    fun warning(tag: String, message: String) = w(tag, message)

    fun warn(tag: String, message: String) = w(tag, message)
}
