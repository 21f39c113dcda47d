package app.store

import androidx.datastore.core.CorruptionException
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProducerAdapterTest {
    @Test
    fun corruptedDataIsReplacedByTheProducedValue() = runBlocking {
        val handler: CorruptionHandler<String> = ProducerAdapter { "fresh after ${it.message}" }
        assertEquals("fresh after bad bytes", handler.handleCorruption(CorruptionException("bad bytes")))

        val failing = ProducerAdapter<String> { throw IOException("disk full") }
        assertTrue(runCatching { failing.handleCorruption(CorruptionException("bad")) }.exceptionOrNull() is IOException)
    }
}
