package app.buffer;

/**
 * A reader that hands each read on to another reader.
 */
public interface DispatchingByteReader extends ByteReader {
}
