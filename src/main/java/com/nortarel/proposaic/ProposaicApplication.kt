/*
 * Sets up the process when the app starts. The context holder is initialized and the lifecycle is
 * registered before Koin starts. configureKoin then gives Koin the Android context, a logger and
 * the app and data modules.
 */
package com.nortarel.proposaic

import android.app.Application
import di.appModule
import di.dataModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import startup.AppLifecycle
import startup.ContextProvider

class ProposaicApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ContextProvider.init(applicationContext)
        AppLifecycle.register(this)
        startKoin(::configureKoin)
    }

    private fun configureKoin(koinApplication: KoinApplication) {
        koinApplication.androidContext(this)
        koinApplication.androidLogger()
        koinApplication.modules(
            appModule,
            dataModule
        )
    }
}
