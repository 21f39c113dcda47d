package app.inject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DoubleCheckProviderTest {
    @Test
    fun callsTheDelegateOnceAndReturnsTheSameInstanceAfter() {
        var calls = 0
        val provider = DoubleCheckProvider(ScopedProvider { calls++; Any() })
        val first = provider.get()
        assertSame(first, provider.get())
        assertEquals(1, calls)
    }

    @Test
    fun recursiveCallReturningAnotherInstanceIsRefused() {
        var depth = 0
        lateinit var provider: DoubleCheckProvider
        provider = DoubleCheckProvider(ScopedProvider { if (depth++ == 0) provider.get(); Any() })
        assertThrows(IllegalStateException::class.java) { provider.get() }
    }

    @Test
    fun asLazyAndEnsureProviderDoNotWrapTwice() {
        val plain = ScopedProvider { Any() }
        val wrapped = DoubleCheckProvider.ensureProvider(plain)
        assertTrue(wrapped is DoubleCheckProvider)
        assertSame(wrapped, DoubleCheckProvider.ensureProvider(wrapped))
        assertSame(wrapped, DoubleCheckProvider.asLazy(wrapped))
        assertNotSame(plain, DoubleCheckProvider.asLazy(plain))
    }
}
