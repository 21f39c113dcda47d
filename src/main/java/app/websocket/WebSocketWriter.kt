/*
 * Encodes WebSocket frames onto a buffered sink. Control frames (ping, pong, close) go straight
 * into the sink's buffer and are flushed. Data messages are staged in a private buffer, optionally
 * deflated, then framed and emitted. A client writer masks every payload with a new random 4-byte
 * key for each frame. Once writeClose runs, every later frame write throws, and close() only
 * releases the deflater.
 */
package app.websocket

import java.io.Closeable
import java.io.IOException
import java.util.Random
import okhttp3.internal.ws.MessageDeflater
import okhttp3.internal.ws.WebSocketProtocol
import okio.Buffer
import okio.BufferedSink
import okio.ByteString

/**
 * Writes WebSocket frames. Client-side writers mask every frame;
 * per-message deflate is handled via [MessageDeflater] when enabled.
 */
internal class WebSocketWriter(
  private val isClient: Boolean,
  private val sink: BufferedSink,
  private val random: Random,
  private val perMessageDeflate: Boolean,
  private val noContextTakeover: Boolean,
  private val minimumDeflateSize: Long,
) : Closeable {
  private var closed = false
  private val messageBuffer = Buffer()
  private val sinkBuffer: Buffer = sink.buffer
  /**
   * The key and cursor are reused for every frame rather than allocated each time. Both are null
   * on the server side, which never masks.
   */
  private val maskKey: ByteArray? = if (isClient) ByteArray(4) else null
  private val maskCursor: Buffer.UnsafeCursor? = if (isClient) Buffer.UnsafeCursor() else null
  private var messageDeflater: MessageDeflater? = null

  fun writePing(payload: ByteString) {
    writeControlFrame(9, payload)
  }

  fun writePong(payload: ByteString) {
    writeControlFrame(10, payload)
  }

  fun writeClose(code: Int, payload: ByteString?) {
    // Code 0 with no payload sends an empty close body; otherwise the body is the 2-byte code
    // followed by the payload.
    val message = if (code == 0 && payload == null) {
      ByteString.EMPTY
    } else {
      if (code != 0) {
        WebSocketProtocol.validateCloseCode(code)
      }
      Buffer().apply {
        writeShort(code)
        if (payload != null) write(payload)
      }.readByteString()
    }
    try {
      writeControlFrame(8, message)
    } finally {
      closed = true
    }
  }

  fun writeMessageFrame(opcode: Int, data: ByteString) {
    if (closed) throw IOException("closed")
    messageBuffer.write(data)

    // 128 sets FIN, so each message is sent as one frame; 64 sets RSV1 to flag a compressed
    // payload.
    var b0 = opcode or 128
    if (perMessageDeflate && data.size >= minimumDeflateSize) {
      val deflater = messageDeflater ?: MessageDeflater(noContextTakeover).also { messageDeflater = it }
      deflater.deflate(messageBuffer)
      b0 = b0 or 64
    }

    val length = messageBuffer.size
    sinkBuffer.writeByte(b0)

    val maskBit = if (isClient) 128 else 0
    // For example, 300 bytes writes marker 126 and then a 2-byte length, while 70000 bytes writes
    // 127 and then an 8-byte length.
    when {
      length <= 125L -> sinkBuffer.writeByte(maskBit or length.toInt())
      length <= 65535L -> {
        sinkBuffer.writeByte(maskBit or 126)
        sinkBuffer.writeShort(length.toInt())
      }
      else -> {
        sinkBuffer.writeByte(maskBit or 127)
        sinkBuffer.writeLong(length)
      }
    }

    if (isClient) {
      val key = maskKey!!
      random.nextBytes(key)
      sinkBuffer.write(key)
      if (length > 0L) {
        val cursor = maskCursor!!
        // Masks the staged payload in place, starting from its first byte.
        messageBuffer.readAndWriteUnsafe(cursor)
        cursor.seek(0L)
        WebSocketProtocol.toggleMask(cursor, key)
        cursor.close()
      }
    }

    sinkBuffer.write(messageBuffer, length)
    sink.emit()
  }

  private fun writeControlFrame(opcode: Int, payload: ByteString) {
    if (closed) throw IOException("closed")
    val length = payload.size
    require(length <= 125) { "Payload size must be less than or equal to 125" }

    sinkBuffer.writeByte(0x80 or opcode)
    if (isClient) {
      sinkBuffer.writeByte(0x80 or length)
      val key = maskKey!!
      random.nextBytes(key)
      sinkBuffer.write(key)
      if (length > 0) {
        // Remembers where the payload starts, so masking skips the header bytes and any unflushed
        // data already in the buffer.
        val offset = sinkBuffer.size
        sinkBuffer.write(payload)
        val cursor = maskCursor!!
        sinkBuffer.readAndWriteUnsafe(cursor)
        cursor.seek(offset)
        WebSocketProtocol.toggleMask(cursor, key)
        cursor.close()
      }
    } else {
      sinkBuffer.writeByte(length)
      sinkBuffer.write(payload)
    }
    sink.flush()
  }

  override fun close() {
    messageDeflater?.close()
  }
}
