package app.lifecycle

import org.junit.Assert.assertSame
import org.junit.Test

class LifecycleOwnerLocalTest {
    @Test
    fun reusesComposeUisLocalLifecycleOwner() {
        @Suppress("DEPRECATION")
        assertSame(androidx.compose.ui.platform.LocalLifecycleOwner, LocalLifecycleOwner)
    }
}
