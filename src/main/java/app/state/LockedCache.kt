/*
 * Holds a map whose keys and values may be any nullable object; every read, write and clear
 * suspends on one Mutex, so callers in different coroutines take turns.
 */
package app.state

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LockedCache {
    private val entries = HashMap<Any?, Any?>()
    private val mutex = Mutex()

    suspend fun clear() {
        mutex.withLock {
            entries.clear()
        }
    }

    suspend operator fun get(key: Any?): Any? {
        return mutex.withLock {
            // Returns null both when the key is absent and when the key was stored with a null
            // value.
            entries[key]
        }
    }

    suspend fun put(key: Any?, value: Any?) {
        mutex.withLock {
            entries.put(key, value)
        }
    }
}
