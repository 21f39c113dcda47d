/*
 * Reads the OS name, version, maker and model from android.os.Build. systemDetails joins the API
 * level, maker and model into one line of the form "API <level>; <maker> <model>".
 */
package device

import android.os.Build

/**
 * The device and OS the app runs on, for the User-Agent and support e-mails.
 */
object DeviceInfo {
    fun osName(): String = "Android"

    fun osVersion(): String = Build.VERSION.RELEASE

    fun manufacturer(): String = Build.MANUFACTURER

    fun model(): String = Build.MODEL

    fun systemDetails(): String = "API ${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER} ${Build.MODEL}"
}
