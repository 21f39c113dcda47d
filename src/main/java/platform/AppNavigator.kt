/*
 * Starts activities for mail, the store and web links from the application context, so every
 * intent needs FLAG_ACTIVITY_NEW_TASK. All launches go through start, which turns a missing
 * handler into a logged warning and a false result. Only openAppRating uses that result, falling
 * back from the market scheme to the web page.
 */
package platform

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.Logger
import startup.ContextProvider

/**
 * Opens other apps (mail, store, browser) with Android intents, started from the application
 * context.
 */
object AppNavigator {
    fun sendEmail(to: String, subject: String, body: String) {
        // ACTION_SENDTO with a mailto Uri offers only apps that handle mailto links; the recipient
        // is also set in EXTRA_EMAIL.
        start(
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
        )
    }

    /** Opens the app's store page, in the browser when no store app is installed. */
    fun openAppRating() {
        val packageName = ContextProvider.context.packageName
        if (!start(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))) {
            openUrl("https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    fun openUrl(url: String) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun start(intent: Intent): Boolean = try {
        // Starting an activity from a non-activity context without NEW_TASK throws, so the flag is
        // added to every intent here.
        ContextProvider.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        Logger.w("AppNavigator", "No app handles ${intent.data}")
        false
    }
}
