package net.syvodor.datamining.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * A chunk read by IO.readBinaryChunk: its 4-letter id and its payload. The read methods consume
 * the payload from the front, with IO's big-endian readers; sub-chunks are read in order.
 */
public class BinaryChunk {

    public final String id;

    private final InputStream data;

    public BinaryChunk(String id, byte[] data) {
        this.id = id;
        this.data = new ByteArrayInputStream(data);
    }

    public BinaryChunk readChunk(String id) throws IOException {
        return IO.readBinaryChunk(data, id);
    }

    public int readI32() throws IOException {
        return IO.readI32(data);
    }

    public long readI64() throws IOException {
        return IO.readI64(data);
    }

    public String readString() throws IOException {
        return IO.readString(data);
    }

    public String readASCIIString(int length) throws IOException {
        return IO.readASCIIString(data, length);
    }

    public Set<Long> readFlags64() throws IOException {
        return IO.readFlags64(data);
    }

    public <T> T readEnum(T[] values) throws IOException {
        return IO.readEnum(data, values);
    }
}
