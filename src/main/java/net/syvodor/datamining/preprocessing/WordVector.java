package net.syvodor.datamining.preprocessing;

import java.util.SortedMap;

/**
 * A document as a sparse vector: dictionary index to value, for the words the document has.
 */
public class WordVector {

    public final String categoryKey;
    public final String originalFilename;
    public final int originalContentLength;
    public final SortedMap<Integer, Double> values;

    public WordVector(String categoryKey, String originalFilename, int originalContentLength,
                      SortedMap<Integer, Double> values) {
        this.categoryKey = categoryKey;
        this.originalFilename = originalFilename;
        this.originalContentLength = originalContentLength;
        this.values = values;
    }
}
