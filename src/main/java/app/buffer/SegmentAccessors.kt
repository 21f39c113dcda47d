/*
 * Provides shared reader and writer objects that pass every byte access straight to the matching
 * Segment method, with no checks or conversion of their own; dispatchingReader in turn reads
 * through reader.
 */
package app.buffer

import app.io.Segment

val reader: ByteReader = object : ByteReader {
    override fun readByte(segment: Segment, index: Int): Byte = segment.getByte(index)
}

val writer: ByteWriter = object : ByteWriter {
    override fun writeByte(segment: Segment, index: Int, value: Byte) {
        segment.setByte(index, value)
    }

    override fun writeTwoBytes(segment: Segment, index: Int, first: Byte, second: Byte) {
        segment.setTwoBytes(index, first, second)
    }

    override fun writeThreeBytes(segment: Segment, index: Int, first: Byte, second: Byte, third: Byte) {
        segment.setThreeBytes(index, first, second, third)
    }

    override fun writeFourBytes(segment: Segment, index: Int, first: Byte, second: Byte, third: Byte, fourth: Byte) {
        segment.setFourBytes(index, first, second, third, fourth)
    }
}

val dispatchingReader: DispatchingByteReader = object : DispatchingByteReader {
    // This goes through reader rather than the segment, so any change to reader also changes what
    // this object returns.
    override fun readByte(segment: Segment, index: Int): Byte = reader.readByte(segment, index)
}
