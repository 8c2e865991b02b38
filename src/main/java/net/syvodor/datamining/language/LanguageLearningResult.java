package net.syvodor.datamining.language;

import java.util.List;

import net.syvodor.datamining.preprocessing.BagOfWordsFactory;
import net.syvodor.datamining.preprocessing.Dictionary;
import net.syvodor.datamining.preprocessing.DictionaryFactory;
import net.syvodor.datamining.preprocessing.StringFilter;

/**
 * Learned language classifiers: the word-vector settings and dictionary they were learned with,
 * and per language (ISO 639-2 code) a linear score, bias plus one weight per dictionary index.
 */
public class LanguageLearningResult {

    final BagOfWordsFactory bowFactory;
    final StringFilter filter;
    final DictionaryFactory dictionaryFactory;
    final Dictionary dictionary;
    final List<String> categories;
    final double[] biases;
    final double[][] weights;

    LanguageLearningResult(BagOfWordsFactory bowFactory, StringFilter filter, DictionaryFactory dictionaryFactory,
                           Dictionary dictionary, List<String> categories, double[] biases, double[][] weights) {
        this.bowFactory = bowFactory;
        this.filter = filter;
        this.dictionaryFactory = dictionaryFactory;
        this.dictionary = dictionary;
        this.categories = categories;
        this.biases = biases;
        this.weights = weights;
    }

    /**
     * The ISO codes of the languages, in file order.
     */
    public List<String> getCategories() {
        return categories;
    }
}
