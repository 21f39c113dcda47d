/*
 * Reads one byte from, or writes one to four consecutive bytes into, the array passed in at
 * construction. The array is stored as given, so any other holder of it sees the writes.
 */
package app.io

/**
 * A run of bytes backed by [data]; indices are positions in [data].
 */
class Segment(private val data: ByteArray) {
    fun getByte(index: Int): Byte = data[index]

    fun setByte(index: Int, value: Byte) {
        data[index] = value
    }

    fun setTwoBytes(index: Int, first: Byte, second: Byte) {
        data[index] = first
        data[index + 1] = second
    }

    fun setThreeBytes(index: Int, first: Byte, second: Byte, third: Byte) {
        data[index] = first
        data[index + 1] = second
        data[index + 2] = third
    }

    /**
     * Writes need index through index+3 inside the array. If they are not, the bytes before the
     * bad position are already written when the exception is thrown.
     */
    fun setFourBytes(index: Int, first: Byte, second: Byte, third: Byte, fourth: Byte) {
        data[index] = first
        data[index + 1] = second
        data[index + 2] = third
        data[index + 3] = fourth
    }
}
