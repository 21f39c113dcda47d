package app.store

import androidx.datastore.core.CorruptionException

/**
 * Handles corrupted data by replacing it with the data returned by [produceNewData].
 */
class ProducerAdapter<T>(
    private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    /**
     * Passes the exception through; anything produceNewData throws propagates, since nothing here
     * catches it.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
