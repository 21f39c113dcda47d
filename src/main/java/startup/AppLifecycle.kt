/*
 * Keeps a reference to whichever activity is resumed, by registering lifecycle callbacks on the
 * application. register must run at startup before currentActivity is read. Only the resume and
 * pause callbacks do anything.
 */
package startup

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the activity in the foreground, so code outside the UI can start intents from it.
 */
object AppLifecycle {
    /** The resumed activity, or null while the app is in the background. */
    var currentActivity: Activity? = null
        private set

    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears the reference only when the paused activity is the stored one, so another
                // activity's pause cannot wipe a newer reference.
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
