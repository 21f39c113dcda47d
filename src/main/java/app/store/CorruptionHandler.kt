/*
 * Declares one suspending hook that turns an unreadable stored value into a replacement value of
 * the same type.
 */
package app.store

import androidx.datastore.core.CorruptionException

/**
 * Recovers from stored data that cannot be read, by returning the data to use instead.
 * (DataStore's own CorruptionHandler is internal to DataStore.)
 */
interface CorruptionHandler<T> {
    suspend fun handleCorruption(ex: CorruptionException): T
}
