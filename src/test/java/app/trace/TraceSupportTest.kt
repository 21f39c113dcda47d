package app.trace

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class TraceSupportTest {
    @Test
    fun followsWhetherTheSystemTracerIsCollecting() {
        ShadowTrace.setEnabled(false)
        assertEquals(false, TraceSupport.isTracingEnabled())
        ShadowTrace.setEnabled(true)
        assertEquals(true, TraceSupport.isTracingEnabled())
    }
}
