package net.syvodor.datamining.preprocessing;

import java.util.List;

/**
 * The words of one document, in reading order, with the document's category and origin.
 */
public class BagOfWords {

    public final String categoryKey;
    public final String originalFilename;
    public final int originalContentLength;
    private final List<String> words;

    public BagOfWords(String categoryKey, String originalFilename, int originalContentLength, List<String> words) {
        this.categoryKey = categoryKey;
        this.originalFilename = originalFilename;
        this.originalContentLength = originalContentLength;
        this.words = words;
    }

    public List<String> getWords() {
        return words;
    }
}
