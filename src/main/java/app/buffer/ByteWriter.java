/*
 * Declares writes of one to four consecutive bytes into a segment, starting at a given index.
 */
package app.buffer;

import app.io.Segment;

public interface ByteWriter {

    void writeByte(Segment segment, int index, byte val);

    void writeTwoBytes(Segment segment, int index, byte val1, byte val2);

    void writeThreeBytes(Segment segment, int index, byte val1, byte val2, byte val3);

    void writeFourBytes(
            Segment segment, int index, byte val1, byte val2, byte val3, byte val4);
}
