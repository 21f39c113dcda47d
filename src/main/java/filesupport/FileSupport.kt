/*
 * Reads a content Uri's bytes and name through the context's content resolver. The byte read moves
 * to the IO dispatcher, while the name lookup runs on the caller's thread.
 */
package filesupport

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the whole content of [file] through the content resolver. */
suspend fun readFileBytes(file: Uri, context: Context): ByteArray = withContext(Dispatchers.IO) {
    // use closes the stream after reading. A null stream from the resolver becomes a
    // FileNotFoundException rather than an empty array.
    context.contentResolver.openInputStream(file)?.use { it.readBytes() }
        ?: throw FileNotFoundException("Cannot open $file")
}

/** The display name of [file], or its last path segment when the provider gives none. */
fun getFileNameOf(file: Uri, context: Context): String? {
    // Only the first column of the first row is read. No cursor, or a cursor with no rows, falls
    // through to the Uri's last path segment, which can itself be null.
    val displayName = context.contentResolver
        .query(file, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    return displayName ?: file.lastPathSegment
}
