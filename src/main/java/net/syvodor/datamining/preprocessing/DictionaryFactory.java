/*
 * Holds the command-line options that control dictionary building and word-vector weighting, which
 * are parsed by JCommander or restored from a BinaryChunk through fromChunk. buildWordVector turns
 * a BagOfWords into a sparse vector sorted by dictionary index, using the Dictionary's
 * word-to-index map and its per-index idf values. The helper chosen depends on frequencyType.
 * Words missing from the dictionary never reach the vector.
 */
package net.syvodor.datamining.preprocessing;

import com.beust.jcommander.Parameter;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.syvodor.datamining.io.BinaryChunk;
import net.syvodor.datamining.io.EnumConverter;

public class DictionaryFactory {

    @Parameter(names = "-dictionarySize",
            description = "The number of words to remember for classification. Value must be > 0. " +
                    "If 'perClassDictionary' is used, this limit is used per class and the dictionary of each class is " +
                    "combined to one dictionary which is generally larger than this limit. If `perClassDictionary` is not set, the total dictionary is " +
                    "limited by this value.")
    private int dictionarySize = 1500;

    @Parameter(names = "-perClassDictionary", arity = 1,
            description = "If set, the dictionary is built by taking the most common words in each class respectively, limiting the amount of these words by 'dictionarySize'" +
                    " and then combining these dictionaries into one." +
                    "If not set, the dictionary is built from the most common words over all classes and the dictionary size is used on this big dictionary. " +
                    "It is recommended to set this flag.")
    private boolean perClassDictionary = true;

    @Parameter(names = "-minWordCount",
            description = "The minimum number of times a word has to occur to be considered a candidate for the dictionary. If `perClassDictionary` is set, " +
                    "the word has to occur at least this often in one of the classes to be added to the dictionary. If `perClassDictionary` is not set, " +
                    "the word has to occur this often in the complete corpus.")
    private int minWordCount = 15;

    @Parameter(names = "-frequencyType",
            converter = FrequencyConverter.class,
            description = "Determines the way word frequencies (the number of occurences of a word in a document) are handled in the word vector. " +
                    "'bernoulli' ignores the frequency and simply sets the entry for the word " +
                    "to '1' if the word is present and `0` if it isn't. `multinomial` sets the entry to the number of occurences of the word. " +
                    "`tfidf` sets the vector entry to the number of occurences multiplied with the inverse document frequency of the word. " +
                    "`idf` sets it simply to the document frequency of the word if it is present and to `0` if it is not.")
    private FrequencyType frequencyType = FrequencyType.bernoulli;

    @Parameter(names = "-normalizeWordVector", arity = 1,
            description = "Whether to normalize the word vectors create from the documents or not.")
    private boolean normalizeWordVector = false;

    public boolean isNormalizeWordVector() {
        return normalizeWordVector;
    }

    /**
     * Reads the nested "dict" chunk and overwrites every option, including values set on the
     * command line. The reads must stay in this order (flags, dictionarySize, minWordCount,
     * frequencyType) to match the chunk layout. It returns this so a call can be chained after
     * construction.
     */
    public DictionaryFactory fromChunk(BinaryChunk chunk) throws IOException {
        final BinaryChunk dictionaryFactoryChunk = chunk.readChunk("dict");
        final Set<Long> flags = dictionaryFactoryChunk.readFlags64();
        dictionarySize = dictionaryFactoryChunk.readI32();
        minWordCount = dictionaryFactoryChunk.readI32();
        frequencyType = dictionaryFactoryChunk.readEnum(FrequencyType.values());
        // A flag missing from the set yields false, so the default of true for perClassDictionary
        // does not survive a chunk without flag 1.
        perClassDictionary = flags.contains(1L);
        normalizeWordVector = flags.contains(2L);
        return this;
    }

    /**
     * The switch picks one builder per FrequencyType. The resulting map keeps only indices of
     * words found in the dictionary, and the category key, file name and content length are copied
     * from the BagOfWords unchanged.
     */
    public WordVector buildWordVector(BagOfWords bow, Dictionary dictionary) {
        final SortedMap<Integer, Double> values;
        switch (frequencyType) {
            case bernoulli:
                values = buildBernoulliVector(bow, dictionary);
                break;
            case multinomial:
                values = buildMultinomialVector(bow, dictionary);
                break;
            case tfidf:
                values = buildTfIdfVector(bow, dictionary);
                break;
            case idf:
                values = buildIdfVector(bow, dictionary);
                break;
            // This is reached only by a FrequencyType constant that has no case above.
            default:
                throw new IllegalStateException("Unknown frequency type: " + frequencyType);
        }

        return new WordVector(bow.categoryKey, bow.originalFilename, bow.originalContentLength, values);
    }

    /**
     * Repeated words put 1.0 again, so every present index ends at 1.0. For example, words [a, b,
     * a] with a->0 and b->3 give {0=1.0, 3=1.0}.
     */
    private static SortedMap<Integer, Double> buildBernoulliVector(BagOfWords bow, Dictionary dictionary) {
        final TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
        for (String s : bow.getWords()) {
            final Integer index = dictionary.getWordToIndex().get(s);
            if (index != null) {
                values.put(index, 1.0);
            }
        }
        return values;
    }

    /**
     * Counts occurrences per index, with the first hit stored as 1.0 and each repeat adding 1. For
     * example, words [a, b, a] with a->0 and b->3 give {0=2.0, 3=1.0}.
     */
    private static SortedMap<Integer, Double> buildMultinomialVector(BagOfWords bow, Dictionary dictionary) {
        final TreeMap<Integer, Double> wordVector = new TreeMap<Integer, Double>();
        for (String s : bow.getWords()) {
            final Integer index = dictionary.getWordToIndex().get(s);
            if (index != null) {
                final Double oldCount = wordVector.get(index);
                if (oldCount == null) {
                    wordVector.put(index, 1.0);
                } else {
                    wordVector.put(index, 1.0 + oldCount);
                }
            }
        }
        return wordVector;
    }

    /**
     * Scales each multinomial count by the idf stored at the same index. With a count of 2.0 and
     * idf 0.5, the entry becomes 1.0. The dictionary needs an idf value for every index it maps
     * words to.
     */
    private static SortedMap<Integer, Double> buildTfIdfVector(BagOfWords bow, Dictionary dictionary) {
        final TreeMap<Integer, Double> wordVector = new TreeMap<Integer, Double>();

        for (Map.Entry<Integer, Double> entries : buildMultinomialVector(bow, dictionary).entrySet()) {
            wordVector.put(entries.getKey(), entries.getValue() * dictionary.getIndexedIdf().get(entries.getKey()));
        }
        return wordVector;
    }

    /**
     * Each present word's entry is its idf, whatever its count. Repeats write the same value
     * again.
     */
    private static SortedMap<Integer, Double> buildIdfVector(BagOfWords bow, Dictionary dictionary) {
        final TreeMap<Integer, Double> wordVector = new TreeMap<Integer, Double>();

        for (String word : bow.getWords()) {
            final Integer index = dictionary.getWordToIndex().get(word);
            if (index != null) {
                wordVector.put(index, dictionary.getIndexedIdf().get(index));
            }
        }

        return wordVector;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dictionarySize", dictionarySize)
                .add("perClassDictionary?", perClassDictionary)
                .add("minWordCount", minWordCount)
                .add("frequencyType", frequencyType)
                .add("normalizeWordVector", normalizeWordVector)
                .toString();
    }

    public static enum FrequencyType {
        bernoulli, multinomial, tfidf, idf
    }

    /**
     * Used by the -frequencyType parameter so JCommander can turn the command-line string into a
     * FrequencyType.
     */
    public static class FrequencyConverter extends EnumConverter<FrequencyType> {
    }
}
