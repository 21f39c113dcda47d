package app.trace

import org.robolectric.annotation.Config
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraceSupportTest {
    @Test
    fun followsWhetherTheSystemTracerIsCollecting() {
        ShadowTrace.setEnabled(false)
        assertEquals(false, TraceSupport.isTracingEnabled())
        ShadowTrace.setEnabled(true)
        assertEquals(true, TraceSupport.isTracingEnabled())
    }
}
