// Stand-in for the app's server, used by tests and the start command: a small multipart/form-data
// reader for the stand-in's uploads (the CV file and the document request with its job file).
package stub.server

/** One part of a multipart/form-data body; [text] reads the bytes as UTF-8. */
class Part(val name: String, val fileName: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** Splits [body] at the boundary named in [contentType] (or, failing that, on its first line) and keys the parts by their form-data name. */
fun parseMultipart(contentType: String, body: ByteArray): Map<String, Part> {
    // ISO-8859-1 maps each byte to one char, so offsets in the string are offsets in the bytes.
    val data = String(body, Charsets.ISO_8859_1)
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        ?: data.lineSequence().firstOrNull()?.takeIf { it.startsWith("--") }?.removePrefix("--")?.trim()
        ?: throw ApiError(400, "Expected a multipart/form-data body")
    val delimiter = "--$boundary"
    val parts = LinkedHashMap<String, Part>()
    var at = data.indexOf(delimiter)
    while (at >= 0 && !data.startsWith("--", at + delimiter.length)) {
        val start = data.indexOf("\r\n", at) + 2
        val end = data.indexOf("\r\n$delimiter", start)
        if (start < 2 || end < 0) break
        val headerEnd = data.indexOf("\r\n\r\n", start).takeIf { it in start..end } ?: (start - 2)
        val disposition = data.substring(start, maxOf(start, headerEnd)).split("\r\n")
            .filter { it.substringBefore(':').trim().equals("Content-Disposition", true) }
            .flatMap { it.substringAfter(':').split(';') }.map { it.trim() }
        fun param(key: String) = disposition.firstOrNull { it.startsWith("$key=") }?.substringAfter('=')?.trim('"')
        param("name")?.let { parts[it] = Part(it, param("filename"), body.copyOfRange(headerEnd + 4, end)) }
        at = end + 2
    }
    return parts
}
