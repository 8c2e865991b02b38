/*
 * Collects classification results and turns them into a confusion matrix with per-category
 * precision, recall and F-measure, plus true/false positive totals. addResult stores each entry
 * and counts it as negative when its actual class is "0", positive otherwise. It registers both
 * classes as keys of a sorted map that also holds each category's minimum confidence.
 * calculateResult takes an immutable snapshot whose constructor buckets entries through
 * calculateMatrix and derives every score. printMatrix renders that snapshot as an aligned text
 * table.
 */
package net.syvodor.datamining;

import com.beust.jcommander.internal.Lists;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.syvodor.datamining.util.Pair;

public class ConfusionMatrix {

    private final Collection<Entry> classificationResults;
    /**
     * Its keys, sorted in String order, are also the category set used for matrix rows and
     * columns. "0" is preset, so the negative class exists even before any result is added.
     */
    private final TreeMap<String, Double> minConfidences;
    /**
     * instances always equals positiveInstances + negativeInstances, because addResult bumps
     * exactly one of the two for every entry.
     */
    private int instances;
    private int positiveInstances;
    private int negativeInstances;

    public ConfusionMatrix() {
        classificationResults = Lists.newArrayList();
        minConfidences = Maps.newTreeMap();
        minConfidences.put("0", 0d);
        instances = positiveInstances = negativeInstances = 0;
    }

    /**
     * Weighted harmonic mean of precision and recall; beta above 1 weights recall more. Example:
     * beta=1, p=0.5, r=1 gives 2*0.5/1.5 = 0.667.
     */
    public static double calculateFMeasure(double beta, double precision, double recall) {
        double beta2 = beta * beta;
        // Without this guard, p=r=0 with beta=1 would divide 0 by 0 and yield NaN.
        if (precision + recall == 0) {
            return 0;
        }
        return (1 + beta2) * (precision * recall) / (beta2 * precision + recall);
    }

    @SuppressWarnings("StringConcatenationInLoop")
    public static String int2str26(int i) {
        String res = "";
        do {
            res += (char) ((i % 26) + 'a');
            // The -1 is what makes the numbering bijective. Trace for 27: 27%26=1 appends 'b', i
            // becomes 0; then 'a' is appended and i becomes -1. Reversing "ba" gives "ab".
            i = i / 26 - 1;
        } while (i >= 0);
        return new StringBuilder(res).reverse().toString();
    }

    /**
     * An unregistered category gets threshold 0, so any non-negative confidence passes it.
     */
    public double getMinConfidence(String category) {
        final Double res = minConfidences.get(category);
        return res == null ? 0 : res;
    }

    public void addResult(String actualClass,
                          String detectedClass, String filename,
                          double confidence) {
        classificationResults.add(new Entry(actualClass, detectedClass, filename, confidence));
        instances++;
        // Only the literal class "0" counts as negative; every other label, even an empty one,
        // counts as positive.
        if ("0".equals(actualClass)) {
            negativeInstances++;
        } else {
            positiveInstances++;
        }
        // Both classes are registered so that a class that only ever appears as a detection still
        // gets its own row and column.
        if (!minConfidences.containsKey(actualClass)) {
            minConfidences.put(actualClass, 0d);
        }
        if (!minConfidences.containsKey(detectedClass)) {
            minConfidences.put(detectedClass, 0d);
        }
    }

    public Collection<String> getCategories() {
        // Read-only live view of the sorted keys, so later addResult calls show through;
        // ConfusionMatrixResult copies it to freeze the order.
        return Collections.unmodifiableSet(minConfidences.keySet());

    }

    public Collection<String> getPositiveCategories() {
        // Copying into a new set lets "0" be removed without touching the category map.
        SortedSet<String> result = new TreeSet<String>(getCategories());
        result.remove("0");
        return result;
    }

    /**
     * A single classification result.
     */
    public static class Entry {
        final String actualClass;
        final String detectedClass;
        final String filename;
        final double confidence;

        public Entry(String actualClass,
                     String detectedClass, String filename,
                     double confidence) {
            this.actualClass = actualClass;
            this.detectedClass = detectedClass;
            this.filename = filename;
            this.confidence = confidence;
        }

        @Override
        public String toString() {
            // The "% 4.3f" format reserves a sign position with a space, so positive and negative
            // confidences line up.
            return MoreObjects.toStringHelper(this)
                              .add("actual", actualClass)
                              .add("detected", detectedClass)
                              .addValue(String.format("% 4.3f", confidence))
                              .addValue(filename)
                              .toString();
        }

    }

    /**
     * Rebuilt on every call from all stored entries, keyed by (actual, effective detected). A
     * detection whose confidence is below its class's threshold is filed under "0", for example
     * confidence -0.2 against threshold 0.
     */
    ArrayListMultimap<Pair<String, String>, Entry> calculateMatrix() {
        ArrayListMultimap<Pair<String, String>, Entry> res = ArrayListMultimap.create();
        for (Entry e: classificationResults) {
            String detectedClass = e.confidence >= getMinConfidence(e.detectedClass)
                                   ? e.detectedClass
                                   : "0";

            res.put(Pair.of(e.actualClass, detectedClass), e);
        }
        return res;
    }

    /**
     * Counts all entries whose actual class is c, the recall denominator. Every actual class and
     * every effective detection is a registered category, so iterating the categories covers every
     * entry in the row.
     */
    private int rowSum(ArrayListMultimap<Pair<String, String>, Entry> matrix, String c) {
        int res = 0;
        for (String c2 : getCategories()) {
            res += matrix.get(Pair.of(c, c2)).size();
        }
        return res;
    }

    /**
     * Counts all entries effectively detected as c, the precision denominator.
     */
    public int columnSum(ArrayListMultimap<Pair<String, String>, Entry> matrix, String c) {
        int res = 0;
        for (String c2 : getCategories()) {
            res += matrix.get(Pair.of(c2, c)).size();
        }
        return res;
    }

    private double calculatePrecision(ArrayListMultimap<Pair<String, String>, Entry> matrix, String c) {
        double n = matrix.get(Pair.of(c, c)).size();
        double sum = columnSum(matrix, c);
        // Yields 0 when nothing was detected as c, instead of dividing by zero.
        return sum == 0 ? 0 : n / sum;
    }

    private double calculateRecall(ArrayListMultimap<Pair<String, String>, Entry> matrix, String c) {
        double n = matrix.get(Pair.of(c, c)).size();
        double sum = rowSum(matrix, c);
        // Yields 0 when no entry has actual class c.
        return sum == 0 ? 0 : n / sum;
    }


    public ConfusionMatrixResult calculateResult(double beta) {
        return new ConfusionMatrixResult(this, beta);
    }

    /**
     * Immutable snapshot of the scores at the time of creation; its maps keep category order and
     * cannot be changed.
     */
    public static class ConfusionMatrixResult {

        public final Collection<String> categories;
        public final ArrayListMultimap<Pair<String, String>, Entry> matrixData;

        public final int instances;
        public final int positiveInstances;
        public final int negativeInstances;
        public final int truePositives;
        public final int falseNegatives;
        public final int falsePositives;

        public final double truePositivesPercent;
        public final double falseNegativesPercent;
        public final double falsePositivesPercent;

        public final Map<String, Double> precision;
        public final double avgPrecision;

        public final Map<String, Double> recall;

        public final Map<String, Double> fMeasure;
        public final double avgFMeasure;
        public final double beta;

        ConfusionMatrixResult(ConfusionMatrix confusionMatrix, double beta) {
            categories = ImmutableList.copyOf(confusionMatrix.getCategories());
            // The matrix is computed once here, and every count and score below reads from it.
            matrixData = confusionMatrix.calculateMatrix();

            instances = confusionMatrix.instances;
            positiveInstances = confusionMatrix.positiveInstances;
            negativeInstances = confusionMatrix.negativeInstances;

            int truePositives = 0, falsePositives = 0, falseNegatives = 0;

            // Only the diagonal and the column "0" feed these totals. A positive entry detected as
            // a different positive class is neither a true positive nor a false negative, so
            // truePositives + falseNegatives can be less than positiveInstances.
            for (String c: confusionMatrix.getPositiveCategories()) {
                truePositives += matrixData.get(Pair.of(c, c)).size();
                falseNegatives += matrixData.get(Pair.of(c, "0")).size();
            }
            this.truePositives = truePositives;
            this.falseNegatives = falseNegatives;

            // Every off-diagonal cell in a positive column is a false positive, whether its actual
            // class is "0" or another positive class. Example: actual "a" detected as "b" adds 1
            // here.
            for (String c : categories) {
                for (String c2 : confusionMatrix.getPositiveCategories()) {
                    if (!c.equals(c2)) {
                        falsePositives += matrixData.get(Pair.of(c, c2)).size();
                    }
                }
            }
            this.falsePositives = falsePositives;

            // True-positive and false-negative rates are relative to positive instances, while the
            // false-positive rate below is relative to all instances. Both guards report 0% on an
            // empty base.
            if (positiveInstances == 0) {
                truePositivesPercent = falseNegativesPercent = 0;
            } else {
                this.truePositivesPercent = 100d * truePositives / positiveInstances;
                this.falseNegativesPercent = 100d * falseNegatives / positiveInstances;
            }

            if (instances == 0) {
                falsePositivesPercent = 0;
            } else{
                this.falsePositivesPercent = 100d * falsePositives / instances;
            }

            ImmutableMap.Builder<String, Double> precisionBuilder = ImmutableMap.builder();
            ImmutableMap.Builder<String, Double> recallBuilder = ImmutableMap.builder();
            ImmutableMap.Builder<String, Double> fMeasureBuilder = ImmutableMap.builder();

            // The averages are unweighted means over all categories, including "0".
            double sumP = 0, sumF = 0;
            for (String category : categories) {
                final double p = confusionMatrix.calculatePrecision(matrixData, category);
                final double r = confusionMatrix.calculateRecall(matrixData, category);
                final double f = calculateFMeasure(beta, p, r);
                sumP += p;
                sumF += f;
                precisionBuilder.put(category, p);
                recallBuilder.put(category, r);
                fMeasureBuilder.put(category, f);
            }

            precision = precisionBuilder.build();
            // The divisor falls back to 1 so an empty map still gives 0 instead of NaN.
            avgPrecision = sumP /(precision.size() > 0 ? precision.size() : 1);
            recall = recallBuilder.build();
            fMeasure = fMeasureBuilder.build();
            avgFMeasure = sumF /(fMeasure.size() > 0 ? fMeasure.size() : 1);
            this.beta = beta;
        }

        /**
         * Labels columns and rows by letters from int2str26 instead of full category names.
         */
        public String printMatrix(){
            return printMatrix(false);
        }

        /**
         * Produces a header row, then one row per actual category with the counts for each
         * detected category and its recall. Precision and F-measure rows with their averages
         * follow, then the totals block.
         */
        public String printMatrix(boolean printCatNames) {
            StringBuilder res = new StringBuilder();

            // Locale.ENGLISH fixes '.' as the decimal separator whatever the default locale is.
            DecimalFormat f = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(3);
            f.setMaximumFractionDigits(3);
            DecimalFormat percent = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            percent.setMinimumFractionDigits(2);
            percent.setMaximumFractionDigits(2);

            // Column width is at least 5 and grows to the digit count of the largest cell. keys()
            // yields a pair once per entry, which does not change the maximum.
            int maxInstanceCountLen = 5;
            for (Pair<String, String> c : matrixData.keys()) {
                maxInstanceCountLen = Math.max(maxInstanceCountLen,
                        Integer.toString(matrixData.get(c).size()).length());
            }
            // The extra position keeps adjacent numbers apart; for example, a largest count of
            // 123456 gives width 7.
            maxInstanceCountLen++;

            int maxCatNameLength = 0, i = 0;

            for (String category : categories) {
                maxCatNameLength = Math.max(maxCatNameLength, category.length());
            }
            // 24 is exactly the length of the header text "category↓ classified as→", so the label
            // column never cuts it.
            maxCatNameLength = Math.max(maxCatNameLength, 24);
            if (printCatNames) {
                res.append(Strings.padStart("category\u2193 classified as\u2192", maxCatNameLength, ' '));
                for (String category : categories) {
                    res.append(Strings.padStart(category, maxInstanceCountLen, ' '));
                    res.append(' ');
                }
            } else {
                // In letter mode each row label gets an "a: " prefix, so the label column is 3
                // wider.
                res.append(Strings.padStart("category\u2193 classified as\u2192", maxCatNameLength + 3, ' '));
                for (int j = 0; j < categories.size(); j++) {
                    res.append(Strings.padStart(int2str26(j), maxInstanceCountLen, ' '));
                    res.append(' ');
                }
            }
            res.append(" | recall\n");

            i = 0;
            for (String category : categories) {
                if (printCatNames) {
                    res.append(Strings.padEnd(category, maxCatNameLength, ' '));
                } else {
                    res.append(Strings.padEnd(int2str26(i) + ": " + category, maxCatNameLength + 3, ' '));
                }
                for (String category2 : categories) {
                    int instanceCount = matrixData.get(Pair.of(category, category2)).size();
                    // Empty cells print as blanks so that nonzero counts stand out.
                    res.append(Strings.padStart(instanceCount == 0 ? " " : (instanceCount + ""), maxInstanceCountLen, ' '));
                    res.append(' ');
                }
                res.append(" | ");
                res.append(f.format(recall.get(category)));
                res.append('\n');
                i++;
            }

            res.append('\n');
            res.append(Strings.padStart("precision:", maxCatNameLength, ' '));
            // These three spaces offset the score rows by the same 3 positions that letter-mode
            // labels add.
            res.append("   ");
            for (String category : categories) {
                res.append(Strings.padStart(f.format(precision.get(category)), maxInstanceCountLen, ' '));
                res.append(' ');
            }
            // U+2300 (⌀) marks the average value that follows.
            res.append(" \u2300 " + f.format(avgPrecision));
            res.append("\n");
            res.append(Strings.padStart("f-Measure (\u03B2=" + f.format(beta) + "):", maxCatNameLength, ' '));
            res.append("   ");
            for (String category : categories) {
                res.append(Strings.padStart(f.format(fMeasure.get(category)), maxInstanceCountLen, ' '));
                res.append(' ');
            }
            res.append(" \u2300 " + f.format(avgFMeasure));
            res.append("\n\n");

            // Counts are right-aligned to 7 characters and percentages to 6 characters with 2
            // decimals.
            return res.append("Total Sum       ").append(Strings.padStart(instances + "", 7, ' ')).append('\n')
                      .append("True Positives  ").append(Strings.padStart(truePositives + "", 7, ' '))
                      .append("  ").append(Strings.padStart(percent.format(truePositivesPercent), 6, ' '))
                      .append("%\n")
                      .append("False Negatives ").append(Strings.padStart(falseNegatives + "", 7, ' '))
                      .append("  ").append(Strings.padStart(percent.format(falseNegativesPercent), 6, ' '))
                      .append("%\n")
                      .append("False Positives ").append(Strings.padStart(falsePositives + "", 7, ' '))
                      .append("  ").append(Strings.padStart(percent.format(falsePositivesPercent), 6, ' '))
                      .append("%\n")
                      .toString();
        }

    }

}
