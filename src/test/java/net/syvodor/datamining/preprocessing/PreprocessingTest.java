/*
 * Tests the WordReader tokenizer and the word vectors that DictionaryFactory builds, with each
 * configuration filled by parsing JCommander arguments through configured.
 */
package net.syvodor.datamining.preprocessing;

import com.beust.jcommander.JCommander;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PreprocessingTest {

    private static <T> T configured(T config, String... args) {
        new JCommander(config).parse(args);
        return config;
    }

    /**
     * Makes n distinct space-separated tokens, w0 to w(n-1), with a leading space.
     */
    private static String words(int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) text.append(" w").append(i);
        return text.toString();
    }

    @Test
    public void wordReaderFiltersAndDropsOff() {
        // With -dropoffFactor 10, a text of 99 words is kept whole, 101 words give 100 and 1100
        // words give only 169. Without the flag, all 1100 words stay.
        WordReader reader = new WordReader(configured(new BagOfWordsFactory(), "-dropoffFactor", "10"), new StringFilter(), new File("x"));
        assertEquals(169, reader.tokenize(words(1100)).size());
        assertEquals(100, reader.tokenize(words(101)).size());
        assertEquals(99, reader.tokenize(words(99)).size());
        assertEquals(1100, new WordReader(new BagOfWordsFactory(), new StringFilter(), null).tokenize(words(1100)).size());

        WordReader filtering = new WordReader(configured(new BagOfWordsFactory(), "-minWordLength", "2", "-stopwords", "der"),
                new StringFilter(), null);
        // tokenize splits on spaces only, so the tab stays inside "x\ty". "a" is shorter than 2
        // and "der" is a stopword.
        assertEquals(Arrays.asList("x\ty", "bb", "ccc"), filtering.tokenize(" a x\ty  bb der ccc "));
        // filterString lowercases the text and turns the comma, hyphen and tab into breaks, so
        // "Der" is caught as a stopword. "1" and "a" are too short.
        assertEquals(Arrays.asList("über", "bb", "ccc"), filtering.tokenize(new StringFilter().filterString("Über,a-bb\tDer 1 ccc")));
    }

    @Test
    public void wordVectorFollowsFrequencyType() {
        Dictionary dictionary = new Dictionary(ImmutableMap.of("a", 0, "b", 1), ImmutableMap.of(0, 0.5, 1, 2.0));
        // The bag holds three a, one b and a c that the dictionary does not hold. The dictionary
        // weights index 0 by 0.5 and index 1 by 2.0.
        BagOfWords bow = new BagOfWords("cat", "f", 9, Arrays.asList("a", "a", "a", "b", "c"));
        List<String> types = Arrays.asList("bernoulli", "multinomial", "tfidf", "idf");
        List<ImmutableMap<Integer, Double>> expected = Arrays.asList(ImmutableMap.of(0, 1.0, 1, 1.0),
                ImmutableMap.of(0, 3.0, 1, 1.0), ImmutableMap.of(0, 1.5, 1, 2.0), ImmutableMap.of(0, 0.5, 1, 2.0));
        for (int i = 0; i < types.size(); i++) {
            DictionaryFactory factory = configured(new DictionaryFactory(), "-frequencyType", types.get(i));
            assertEquals(types.get(i), expected.get(i), factory.buildWordVector(bow, dictionary).values);
        }
        BagOfWords unknown = new BagOfWords("cat", "f", 1, Collections.singletonList("c"));
        // A bag of only unknown words gives an empty vector rather than entries of zero.
        assertEquals(Collections.emptyMap(), new DictionaryFactory().buildWordVector(unknown, dictionary).values);
    }
}
