/*
 * Reads the bytes of only the first attached Uri and passes them to the callback; with an empty
 * list nothing is read and the callback is never called. runSuspend needs a CoroutineScope
 * receiver to be called.
 */
package app.dorvedex

import android.content.Context
import android.net.Uri
import filesupport.readFileBytes
import kotlinx.coroutines.CoroutineScope

class ProfileFileLoadCoroutine(
    private val attachments: List<Uri>,
    private val context: Context,
    private val callback: (ByteArray) -> Unit
) {
    suspend fun CoroutineScope.runSuspend() {
        val file = attachments.firstOrNull()
        if (file != null) {
            val bytes = readFileBytes(file, context)
            callback(bytes)
        }
    }
}
