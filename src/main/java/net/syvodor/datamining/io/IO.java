/*
 * Static helpers that read big-endian binary data from streams. They read fixed-width integers
 * built from unsigned bytes, 16-bit-length-prefixed UTF-8 strings, fixed-length ASCII strings,
 * range-checked enum indices and chunks made of a 4-character id, a 32-bit size and a payload.
 * Every multi-byte read goes through readUnsigned, which turns end of stream into EOFException.
 * The remaining helpers list files recursively, set up JCommander and console logging, and convert
 * names.
 */
package net.syvodor.datamining.io;

import com.beust.jcommander.JCommander;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.syvodor.datamining.util.LogUtils;
import net.syvodor.datamining.util.Pair;

public class IO {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 0x40000 equals 262144 bytes.
     */
    public static int DEFAULT_BUFFER_SIZE = 0x40000; // Default is 256K

    public static long readI64(InputStream in) throws IOException {
        int[] data = readUnsigned(in, 8);
        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // wrap around instead of moving the byte into the high word.
        return (((long) data[0]) << 56) |
                (((long) data[1]) << 48) |
                (((long) data[2]) << 40) |
                (((long) data[3]) << 32) |
                (((long) data[4]) << 24) |
                (((long) data[5]) << 16) |
                (((long) data[6]) << 8) |
                 ((long) data[7]);
    }

    /**
     * Returns each set bit as its power-of-two value; for example 0x5 gives {1, 4}, and bit 63
     * gives Long.MIN_VALUE.
     */
    public static final Set<Long> readFlags64(final InputStream in) throws IOException {
        long l = readI64(in);
        Set<Long> res = new HashSet<Long>();
        for (int i=0; i < 64; i++) {
            long flag = 1L << i;
            if ((l & flag) != 0) res.add(flag);
        }
        return res;
    }

    public static int readI32(final InputStream in) throws IOException {
        int[] data = readUnsigned(in, 4);
        // A top byte of 0x80 or above sets the sign bit, so the result spans the full signed int
        // range.
        return (data[0] << 24) | (data[1] << 16) | (data[2] << 8) | data[3];
    }

    /**
     * Result is unsigned, from 0 to 65535. DataInputStream.readChar reads the same two bytes in
     * big-endian order, so both branches agree.
     */
    public static int readI16(final InputStream in) throws IOException {
        if (in instanceof DataInputStream) {
            return ((DataInputStream)in).readChar();
        } else {
            int[] data = readUnsigned(in, 2);
            return (data[0] << 8) | data[1];
        }
    }

    /**
     * Reads a String serialized length + UTF-8 data.
     * @return unserialized string.
     */
    public static String readString(final InputStream inputStream) throws IOException {
        // The length is an unsigned 16-bit prefix, so strings hold at most 65535 bytes; readFully
        // throws if the stream ends early.
        int length = readI16(inputStream);
        byte[] strBuf = new byte[length];
        ByteStreams.readFully(inputStream, strBuf);
        return new String(strBuf, UTF_8);
    }

    public static final String readASCIIString(final InputStream inputStream, final int length) throws IOException {
        byte[] strBuf = new byte[length];
        ByteStreams.readFully(inputStream, strBuf);
        return new String(strBuf, "US-ASCII");
    }

    public static final <T> T readEnum(final InputStream inputStream, final T[] values) throws IOException {
        int index = readI32(inputStream);
        // Rejects negative indices as well, which readI32 yields for a top byte of 0x80 or above.
        if (index >= values.length || index < 0) {
            throw new IOException("Enum index out of range: "  + index + ", [0, " + values.length + "]");
        }
        return values[index];
    }

    public static final BinaryChunk readBinaryChunk(final InputStream binaryDataStream) throws IOException {
        String id = readASCIIString(binaryDataStream, 4);
        int size = readI32(binaryDataStream);
        // Checked before allocating, because a negative array size would throw
        // NegativeArraySizeException instead of a descriptive error.
        if (size < 0) {
            throw new IllegalArgumentException("Invalid chunk size: " + size + ", (" + toHex(size) + ")");
        }
        byte[] chunkData = new byte[size];
        ByteStreams.readFully(binaryDataStream, chunkData);
        return new BinaryChunk(id, chunkData);
    }

    public static final BinaryChunk readBinaryChunk(final InputStream binaryDataStream, final String id)
            throws IOException {
        BinaryChunk chunk;
        // Skips whole chunks until the id matches; if no chunk matches, reading past the end
        // throws EOFException.
        do {
            chunk = readBinaryChunk(binaryDataStream);
        } while (!id.equals(chunk.id));
        return chunk;
    }

    /**
     * The prefix collects the separator plus every directory name from the root downward. For a
     * root "data" holding x/f.txt, it gives (f.txt, "/data/x") on Unix. A plain file passed
     * directly gets "". A path that is neither a file nor a directory adds nothing.
     */
    private static void listFiles(File f, ArrayList<Pair<File, String>> result, String prefix) {
        if (f.isFile()) {
            result.add(Pair.of(f, prefix));
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            // A directory that cannot be read lists nothing.
            if (files != null) {
                for (File file : files) {
                    listFiles(file, result, prefix + File.separator + f.getName());
                }
            }
        }
    }

    public static Collection<Pair<File, String>> listFilesRecursive(File directory) {
        ArrayList<Pair<File, String>> result = Lists.newArrayList();
        listFiles(directory, result, "");
        // The sort relies on Pair's natural ordering.
        Collections.sort(result);
        return result;
    }

    private static int[] readUnsigned(final InputStream in, int byteCount) throws IOException {
        int[] res = new int[byteCount];
        for (int byteNo = 0; byteNo < byteCount; byteNo++) {
            // read() returns 0 to 255, or -1 at end of stream, which becomes EOFException.
            res[byteNo] = in.read();
            if (res[byteNo] < 0) throw new EOFException();
        }
        return res;
    }


    public static boolean mightBeText(File file) {
        // Treats a file as possible text when its name has no dot at all or ends in ".txt" or
        // ".tex", ignoring case.
        return file.getName().indexOf('.') == -1
               || file.getName().toLowerCase().endsWith(".txt")
               || file.getName().toLowerCase().endsWith(".tex");
    }

    public static String toHex(int i) {
        // Negative values show their two's-complement form, for example -1 gives 0xFFFFFFFF.
        return String.format("0x%08X", i);
    }

    /**
     * Initializes JCommander / default logging using the given arguments. Prints the usage and
     * exits if no arguments or "-help" are passed.
     *
     * @param args array of arguments
     * @param configurations configuration objects to be filled by JCommander
     */
    public static void performJCommanderInitialization(String[] args, Collection<Object> configurations) {
        Object[] configs = new Object[configurations.size()];
        configurations.toArray(configs);
        // Parses only when the first argument exists and is not "-help"; otherwise it prints usage
        // and exits the JVM with status 0.
        if (args.length >= 1 && !"-help".equals(args[0])) {
            new JCommander(configs, args);
        }
        else {
            JCommander jCmd = new JCommander(configs);
            jCmd.usage();
            System.exit(0);
        }
        // Runs after parsing, so each LoggingParams object already holds the log level taken from
        // the arguments.
        for (Object o: configurations) {
            if (o instanceof LoggingParams) {
                LogUtils.initConsoleLogging(((LoggingParams)o).getLogLevel());
            }
        }
    }


    public static String mapCategoryNameIncoming(String categoryName) {
        // Drops the first 14 characters and maps a remaining "unknown" to "0", the class that
        // ConfusionMatrix treats as negative. Names shorter than 14 characters throw
        // StringIndexOutOfBoundsException.
        String res = categoryName.substring(14);
        return "unknown".equals(res) ? "0" : res;
    }


}
