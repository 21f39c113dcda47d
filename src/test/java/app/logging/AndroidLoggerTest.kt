package app.logging

import org.robolectric.annotation.Config
import android.app.Application
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.logger.Level
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidLoggerTest {
    @Test
    fun logsFromItsLevelUpToLogcatTaggedKoin() {
        val logger = AndroidLogger(Level.INFO)
        logger.debug("hidden")
        logger.info("i")
        logger.warn("w")
        logger.error("e")
        logger.display(Level.NONE, "n")
        assertEquals(
            listOf(Log.INFO to "i", Log.WARN to "w", Log.ERROR to "e", Log.ERROR to "n"),
            ShadowLog.getLogsForTag("[Koin]").map { it.type to it.msg },
        )
    }
}
