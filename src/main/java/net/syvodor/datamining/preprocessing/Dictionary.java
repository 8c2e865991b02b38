package net.syvodor.datamining.preprocessing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.syvodor.datamining.io.BinaryChunk;

/**
 * The words a classifier knows, each with its index in the word vectors and its inverse document
 * frequency.
 */
public class Dictionary {

    private final Map<String, Integer> wordToIndex;
    private final Map<Integer, Double> indexedIdf;

    public Dictionary(Map<String, Integer> wordToIndex, Map<Integer, Double> indexedIdf) {
        this.wordToIndex = wordToIndex;
        this.indexedIdf = indexedIdf;
    }

    /**
     * Reads the "word" sub-chunk: a 32-bit word count, then per word its string and its idf as
     * 64-bit double bits. The n-th word gets index n.
     */
    public static Dictionary fromChunk(BinaryChunk chunk) throws IOException {
        final BinaryChunk wordChunk = chunk.readChunk("word");
        final int size = wordChunk.readI32();
        final Map<String, Integer> wordToIndex = new HashMap<String, Integer>();
        final Map<Integer, Double> indexedIdf = new HashMap<Integer, Double>();
        for (int i = 0; i < size; i++) {
            wordToIndex.put(wordChunk.readString(), i);
            indexedIdf.put(i, Double.longBitsToDouble(wordChunk.readI64()));
        }
        return new Dictionary(wordToIndex, indexedIdf);
    }

    public Map<String, Integer> getWordToIndex() {
        return wordToIndex;
    }

    public Map<Integer, Double> getIndexedIdf() {
        return indexedIdf;
    }
}
