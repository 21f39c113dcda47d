/*
 * Reports the running app's version name and code from its own PackageInfo, which the getter looks
 * up again on every call.
 */
package build

import android.content.pm.PackageInfo
import android.os.Build
import startup.ContextProvider

/**
 * The installed app's version, read from the package manager.
 */
object AppBuildInfo {
    private val packageInfo: PackageInfo
        get() = ContextProvider.context.let { it.packageManager.getPackageInfo(it.packageName, 0) }

    fun versionName(): String = packageInfo.versionName.orEmpty()

    /**
     * longVersionCode exists from API 28. Older devices widen the int versionCode instead.
     */
    @Suppress("DEPRECATION")
    fun versionCode(): Long =
        if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
}
