package net.syvodor.datamining.language;

import com.google.common.collect.ImmutableList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.syvodor.datamining.io.BinaryChunk;
import net.syvodor.datamining.io.IO;
import net.syvodor.datamining.io.InfoChunkData;
import net.syvodor.datamining.preprocessing.BagOfWords;
import net.syvodor.datamining.preprocessing.BagOfWordsFactory;
import net.syvodor.datamining.preprocessing.Dictionary;
import net.syvodor.datamining.preprocessing.DictionaryFactory;
import net.syvodor.datamining.preprocessing.StringFilter;
import net.syvodor.datamining.preprocessing.WordReader;
import net.syvodor.datamining.preprocessing.WordVector;

/**
 * Reads learned language classifiers and classifies texts with them.
 *
 * <p>File layout: one "lang" chunk holding, in this order, the "info" chunk (InfoChunkData,
 * version 1, algorithm "linear  "), the "dict" chunk (DictionaryFactory), the "word" chunk
 * (Dictionary) and the "clss" chunk: a 32-bit language count, then per language its ISO code
 * string, its bias and one weight per dictionary index, each as 64-bit double bits.</p>
 */
public final class LanguageClassifier {

    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;
    public static final String ALGO_NAME = "linear  ";

    private LanguageClassifier() {}

    public static LanguageLearningResult readClassifiers(File file) throws IOException {
        final InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            final BinaryChunk container = IO.readBinaryChunk(in, "lang");
            new InfoChunkData().fromChunk(container).assertValidity(MAJOR_VERSION, MINOR_VERSION, ALGO_NAME);
            final DictionaryFactory dictionaryFactory = new DictionaryFactory().fromChunk(container);
            final Dictionary dictionary = Dictionary.fromChunk(container);

            final BinaryChunk classes = container.readChunk("clss");
            final int count = classes.readI32();
            final int dictionarySize = dictionary.getWordToIndex().size();
            final ImmutableList.Builder<String> categories = ImmutableList.builder();
            final double[] biases = new double[count];
            final double[][] weights = new double[count][dictionarySize];
            for (int c = 0; c < count; c++) {
                categories.add(classes.readString());
                biases[c] = Double.longBitsToDouble(classes.readI64());
                for (int i = 0; i < dictionarySize; i++) {
                    weights[c][i] = Double.longBitsToDouble(classes.readI64());
                }
            }
            return new LanguageLearningResult(new BagOfWordsFactory(), new StringFilter(), dictionaryFactory,
                    dictionary, categories.build(), biases, weights);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the ISO code of the language with the highest score for the text's word vector.
     * A text without any known word gets the language with the highest bias.
     */
    public static String classify(LanguageLearningResult result, String text) {
        final WordReader wordReader = new WordReader(result.bowFactory, result.filter, null);
        final BagOfWords bow = new BagOfWords(null, null, text.length(),
                wordReader.tokenize(result.filter.filterString(text)));
        final WordVector wordVector = result.dictionaryFactory.buildWordVector(bow, result.dictionary);

        String best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int c = 0; c < result.categories.size(); c++) {
            double score = result.biases[c];
            for (Map.Entry<Integer, Double> entry : wordVector.values.entrySet()) {
                score += entry.getValue() * result.weights[c][entry.getKey()];
            }
            if (score > bestScore) {
                bestScore = score;
                best = result.categories.get(c);
            }
        }
        return best;
    }
}
