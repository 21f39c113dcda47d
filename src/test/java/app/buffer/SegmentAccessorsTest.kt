/*
 * Checks that the writer helpers place one to four bytes starting at a given index of a Segment's
 * backing array, and that reader and dispatchingReader both read every byte back.
 */
package app.buffer

import app.io.Segment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class SegmentAccessorsTest {
    @Test
    fun writesOneToFourBytesAtAnIndexAndReadsThemBack() {
        val data = ByteArray(12)
        val segment = Segment(data)
        writer.writeByte(segment, 1, 1)
        writer.writeTwoBytes(segment, 2, 2, 3)
        writer.writeThreeBytes(segment, 4, 4, 5, 6)
        writer.writeFourBytes(segment, 7, 7, 8, 9, 10)

        // Indexes 0 and 11 stay zero, which shows each write touches only its own indexes and
        // lands directly in the array the Segment was built on.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0), data)
        assertEquals(data.toList(), List(12) { reader.readByte(segment, it) })
        assertEquals(data.toList(), List(12) { dispatchingReader.readByte(segment, it) })
    }
}
