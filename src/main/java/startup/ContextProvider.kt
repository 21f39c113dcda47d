/*
 * Keeps the application context rather than the context passed in, so no activity is held. Reading
 * context before init throws UninitializedPropertyAccessException.
 */
package startup

import android.content.Context

/**
 * Holds the application context for code that has no other way to reach it, such as LocalStorage's
 * no-argument constructor. ProposaicApplication calls init before anything else runs.
 */
object ContextProvider {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
