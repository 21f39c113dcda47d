/*
 * Declares a single-byte read from a segment at a given index.
 */
package app.buffer;

import app.io.Segment;

public interface ByteReader {
    byte readByte(Segment segment, int index);
}
