/*
 * Tests IO's binary chunk format and value readers, its command-line setup and its file listing. A
 * chunk built here is a four-byte ASCII id, then a big-endian int length, then that many bytes,
 * and a chunk's body may hold further chunks. Readers such as InfoChunkData and DictionaryFactory
 * find their own chunk inside a container by its id. Multi-byte values are read big-endian, and
 * reads past the available bytes end in EOFException.
 */
package net.syvodor.datamining.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.syvodor.datamining.preprocessing.BagOfWordsFactory;
import net.syvodor.datamining.preprocessing.DictionaryFactory;
import net.syvodor.datamining.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class IOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * writeBytes keeps only the low byte of each char, so ids must be four ASCII characters to
     * fill the four-byte id field.
     */
    private static byte[] chunk(String id, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(id);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }

    /**
     * Takes ints so that values such as 0xFF can be written without casts, and each one is cut to
     * its low byte.
     */
    private static ByteArrayInputStream in(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return new ByteArrayInputStream(b);
    }

    @Test
    public void readsChunksAndValues() throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(info);
        // The info payload is three ints, with the third shown as the revision, followed by an
        // eight-byte name padded with spaces.
        out.writeInt(1); out.writeInt(2); out.writeInt(3); out.writeBytes("algo    ");
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        out = new DataOutputStream(dict);
        // The dict payload is a long read before 20, 5 and 2. These come back as dictionarySize,
        // minWordCount and the frequency type at index 2.
        out.writeLong(3); out.writeInt(20); out.writeInt(5); out.writeInt(2);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The unknown "skip" chunk comes first, so both readers must pass over it to find their
        // own chunk.
        body.write(chunk("skip", new byte[] {9, 9}));
        body.write(chunk("info", info.toByteArray()));
        body.write(chunk("dict", dict.toByteArray()));

        // Reads the outer "test" chunk, and its body stays in the container for the readers below.
        BinaryChunk container = IO.readBinaryChunk(new ByteArrayInputStream(chunk("test", body.toByteArray())), "test");
        InfoChunkData infoData = new InfoChunkData().fromChunk(container).assertValidity(1, 9, "algo    ");
        assertTrue(infoData.toString(), infoData.toString().contains("revision=3"));
        assertEquals("DictionaryFactory{dictionarySize=20, perClassDictionary?=true, minWordCount=5, "
                + "frequencyType=tfidf, normalizeWordVector=true}", new DictionaryFactory().fromChunk(container).toString());

        // Flags come back as the set bit values, so 5 = binary 101 gives {1, 4}.
        assertEquals(new HashSet<>(Arrays.asList(1L, 4L)), IO.readFlags64(in(0, 0, 0, 0, 0, 0, 0, 5)));
        // The value is signed and big-endian: the top bit set and a last byte of 1 give
        // Long.MIN_VALUE + 1.
        assertEquals(Long.MIN_VALUE + 1, IO.readI64(in(0x80, 0, 0, 0, 0, 0, 0, 1)));
        assertEquals(Integer.MIN_VALUE, IO.readI32(in(0x80, 0, 0, 0)));
        // Sixteen-bit values are unsigned, so FF FF is 65535 rather than -1, from a plain stream
        // and a DataInputStream alike.
        assertEquals(65535, IO.readI16(in(0xFF, 0xFF)));
        assertEquals(65535, IO.readI16(new DataInputStream(in(0xFF, 0xFF))));
        // The two-byte length prefix counts bytes, not characters, so two UTF-8 bytes make one
        // character.
        assertEquals("\u00fc", IO.readString(in(0, 2, 0xC3, 0xBC)));
        assertEquals("0xFFFFFFFF", IO.toHex(-1));
        // The "Category-Name-" prefix is removed, and "unknown" maps to "0".
        assertEquals("0", IO.mapCategoryNameIncoming("Category-Name-unknown"));
        assertEquals("42", IO.mapCategoryNameIncoming("Category-Name-42"));
    }

    @Test
    public void rejectsMalformedChunks() throws IOException {
        // A length of 0xFF000000 is negative as a signed int and is refused.
        assertThrows(IllegalArgumentException.class, () -> IO.readBinaryChunk(in('a', 'b', 'c', 'd', 0xFF, 0, 0, 0)));
        // No chunk of that id: reading runs past the end.
        assertThrows(EOFException.class, () -> IO.readBinaryChunk(new ByteArrayInputStream(chunk("abcd", new byte[2])), "info"));
        // A value read past a chunk's end.
        BinaryChunk chunk = IO.readBinaryChunk(in('a', 'b', 'c', 'd', 0, 0, 0, 4, 0, 0, 0, 1));
        // The chunk's four-byte body holds one int, so the second read finds nothing left in the
        // chunk.
        assertEquals(1, chunk.readI32());
        assertThrows(EOFException.class, chunk::readI32);
        // Enum ordinals are checked against the given values: 4 lies past the end here, and FF FF
        // FF FF reads as -1.
        assertThrows(IOException.class, () -> IO.readEnum(in(0, 0, 0, 4), DictionaryFactory.FrequencyType.values()));
        assertThrows(IOException.class, () -> IO.readEnum(in(0xFF, 0xFF, 0xFF, 0xFF), DictionaryFactory.FrequencyType.values()));

        // A container built directly, holding one info chunk with first value 2, two zeros and the
        // padded name.
        BinaryChunk info = new BinaryChunk("test", chunk("info", new byte[] {0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 'a', 'l', 'g', 'o', ' ', ' ', ' ', ' '}));
        InfoChunkData data = new InfoChunkData().fromChunk(info);
        // The stored first value 2 is refused against 1. The second call passes 2 together with
        // the name without its padding.
        assertThrows(IOException.class, () -> data.assertValidity(1, 0, "algo    "));
        assertThrows(IOException.class, () -> data.assertValidity(2, 0, "algo"));
    }

    @Test
    public void fillsConfigurationsFromArguments() {
        DictionaryFactory dictionaryFactory = new DictionaryFactory();
        BagOfWordsFactory bowFactory = new BagOfWordsFactory();
        // One argument list is parsed into all three objects, and each flag lands on the object
        // that declares it.
        IO.performJCommanderInitialization(new String[] {"-dictionarySize", "7", "-frequencyType", "idf",
                "-normalizeWordVector", "true", "-dropoffFactor", "10", "-stopwords", "der,die", "-logLevel", "WARNING"},
                Arrays.asList(dictionaryFactory, bowFactory, new LoggingParams()));
        // minWordCount was not given, so it keeps 15.
        assertEquals("DictionaryFactory{dictionarySize=7, perClassDictionary?=true, minWordCount=15, "
                + "frequencyType=idf, normalizeWordVector=true}", dictionaryFactory.toString());
        assertEquals(10, bowFactory.getDropoffFactor(), 0);
        // The comma-separated -stopwords value becomes a list of two words.
        assertEquals(Arrays.asList("der", "die"), bowFactory.getStopwords());
        // LoggingParams applies -logLevel to the root logger.
        assertEquals(Level.WARNING, Logger.getLogger("").getLevel());
    }

    @Test
    public void listsFilesWithTheirDirectories() throws IOException {
        File root = tmp.newFolder("root");
        Files.createDirectories(new File(root, "a/b").toPath());
        File x = new File(root, "a/b/x.tex");
        File y = new File(root, "y.txt");
        Files.write(x.toPath(), new byte[0]);
        Files.write(y.toPath(), new byte[0]);
        String sep = File.separator;
        // Each file is paired with its directory path starting at the root folder's own name, not
        // with its full path. The nested file comes first in the expected list.
        assertEquals(Arrays.asList(Pair.of(x, sep + "root" + sep + "a" + sep + "b"), Pair.of(y, sep + "root")),
                IO.listFilesRecursive(root));
        // The check goes by name alone, since neither README nor scan.pdf exists: a .tex file or a
        // name without an extension counts as text, and .pdf does not.
        assertTrue(IO.mightBeText(x));
        assertTrue(IO.mightBeText(new File("README")));
        assertTrue(!IO.mightBeText(new File("scan.pdf")));
    }
}
