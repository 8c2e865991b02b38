/*
 * Holds three tokenizing options that JCommander fills from flags, read back through the getters.
 * The defaults are minimum length 1, factor -1 and no stopwords.
 * LanguageClassifier.readClassifiers builds a plain instance, so classification runs with these
 * defaults rather than with any flags.
 */
package net.syvodor.datamining.preprocessing;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tokenizing options that WordReader applies, set from the command line.
 */
public class BagOfWordsFactory {

    @Parameter(names = "-minWordLength",
            description = "Words shorter than this are dropped.")
    private int minWordLength = 1;

    @Parameter(names = "-dropoffFactor",
            description = "A document keeps its first 100 words plus dropoffFactor * ln(words - 100) of the rest. " +
                    "-1 keeps all words.")
    private double dropoffFactor = -1;

    @Parameter(names = "-stopwords",
            description = "Comma-separated words that are dropped.")
    private List<String> stopwords = new ArrayList<String>();

    public int getMinWordLength() {
        return minWordLength;
    }

    public double getDropoffFactor() {
        return dropoffFactor;
    }

    /**
     * Returns the field's own list, so a change a caller makes is seen by every later reader.
     */
    public List<String> getStopwords() {
        return stopwords;
    }
}
