/*
 * Checks what WebSocketWriter writes into an okio Buffer: control frames and the closed state, the
 * three payload length encodings, client masking and per-message deflate. All tests write through
 * writer() into one shared sink, with a Random seeded at 0.
 */
package app.websocket

import java.io.IOException
import java.util.Random
import java.util.zip.Inflater
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WebSocketWriterTest {
  private val sink = Buffer()

  /**
   * The deflate test treats the last argument, 100, as the smallest message size that gets
   * compressed.
   */
  private fun writer(isClient: Boolean = false, deflate: Boolean = false) =
    WebSocketWriter(isClient, sink, Random(0), deflate, false, 100L)

  @Test fun controlFramesAndNothingAfterClose() {
    val writer = writer()
    writer.writePing("hi".encodeUtf8())
    writer.writePong("yo".encodeUtf8())
    // A server writer doesn't mask, so each frame is a header byte, a length byte and the payload;
    // the close payload starts with the status code as two big-endian bytes.
    writer.writeClose(1001, "bye".encodeUtf8())
    assertEquals("89026869" + "8a02796f" + "880503e9627965", sink.readByteString().hex())
    // Once close is written, later data or control frames throw and add nothing to the sink.
    assertThrows(IOException::class.java) { writer.writeMessageFrame(1, "late".encodeUtf8()) }
    assertThrows(IOException::class.java) { writer.writePing("late".encodeUtf8()) }
    assertEquals(0L, sink.size)
  }

  @Test fun dataFrameLengthClasses() {
    val writer = writer()
    for ((size, header) in listOf(125 to "817d", 300 to "817e012c", 65536 to "817f0000000000010000")) {
      writer.writeMessageFrame(1, ByteArray(size).toByteString())
      // Two hex digits per byte, so only the header is read and the rest must be exactly the
      // payload: 125 fits the length byte, 300 needs marker 126 plus 16-bit 0x012c, 65536 needs
      // marker 127 plus a 64-bit length.
      assertEquals(header, sink.readByteString(header.length / 2L).hex())
      assertEquals(size.toLong(), sink.size)
      sink.clear()
    }
  }

  @Test fun clientFramesAreMaskedSoThePeerCanUndoIt() {
    val payload = "Hello, masked world".encodeUtf8()
    val writer = writer(isClient = true)
    writer.writeMessageFrame(2, payload)
    writer.writePing(payload)
    for (b0 in listOf(0x82, 0x89)) {
      assertEquals(b0, sink.readByte().toInt() and 0xff)
      // Client frames set the mask bit in the length byte and follow it with a four-byte key.
      assertEquals(0x80 or payload.size, sink.readByte().toInt() and 0xff)
      val key = sink.readByteArray(4)
      val masked = sink.readByteArray(payload.size.toLong())
      val unmasked = ByteArray(masked.size) { (masked[it].toInt() xor key[it % 4].toInt()).toByte() }
      assertArrayEquals(payload.toByteArray(), unmasked)
    }
  }

  @Test fun messagesFromTheMinimumSizeOnAreDeflated() {
    val writer = writer(deflate = true)
    writer.writeMessageFrame(1, "a".repeat(99).encodeUtf8())
    assertEquals("8163", sink.readByteString(2).hex())
    sink.clear()

    val text = "a".repeat(1000)
    writer.writeMessageFrame(1, text.encodeUtf8())
    // 1000 bytes reach the minimum, so the first byte also carries the compression bit; the
    // compressed size fits in one length byte.
    assertEquals(0xc1, sink.readByte().toInt() and 0xff)
    val length = sink.readByte().toLong()
    assertEquals(length, sink.size)
    val inflater = Inflater(true)
    // Raw deflate without a zlib header; the four-byte empty-block tail that the sender strips is
    // put back before inflating.
    inflater.setInput(sink.readByteArray() + byteArrayOf(0, 0, -1, -1))
    val out = ByteArray(2000)
    assertEquals(text, String(out, 0, inflater.inflate(out)))
  }
}
