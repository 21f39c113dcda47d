package app.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LockedCacheTest {
    @Test
    fun keepsEveryConcurrentPutAndClearsAll() = runBlocking {
        val cache = LockedCache()
        coroutineScope {
            repeat(200) { i -> launch(Dispatchers.Default) { cache.put(i, "v$i") } }
        }
        assertEquals((0 until 200).map { "v$it" }, (0 until 200).map { cache[it] })
        cache.clear()
        assertNull(cache[0])
    }
}
