/*
 * Resolves once which composition local supplies a LifecycleOwner: reflection fetches Compose UI's
 * own local, and any failure or null step falls back to a new static local. LocalLifecycleOwner
 * returns that one instance on every read.
 */
package app.lifecycle

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

// Reuses Compose UI's LocalLifecycleOwner when it can be loaded and is not deprecated.
private val lifecycleOwnerLocal: ProvidableCompositionLocal<LifecycleOwner> =
    runCatching {
        LifecycleOwner::class.java.classLoader
            ?.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
            ?.getMethod("getLocalLifecycleOwner")
            ?.takeIf { method -> method.annotations.none { it is Deprecated } }
            ?.invoke(null)
            ?.let { it as? ProvidableCompositionLocal<LifecycleOwner> }
    }.getOrNull()
        ?: staticCompositionLocalOf {
            // Runs only when a composition reads the fallback local without a provider above it.
            error("CompositionLocal LocalLifecycleOwner not present")
        }

val LocalLifecycleOwner: ProvidableCompositionLocal<LifecycleOwner>
    get() = lifecycleOwnerLocal
