/*
 * Checks ConfusionMatrix on five results, each given as actual class, detected class, file and
 * score, where "0" is the negative class. It then checks the static helpers for column names and
 * weighted F-measure.
 */
package net.syvodor.datamining;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfusionMatrixTest {

    @Test
    public void countsAndPrintsTheMatrix() {
        ConfusionMatrix matrix = new ConfusionMatrix();
        matrix.addResult("a", "a", "f1", 0.9);
        matrix.addResult("a", "b", "f2", 0.8);
        matrix.addResult("b", "b", "f3", 0.7);
        matrix.addResult("0", "a", "f4", 0.6);
        matrix.addResult("a", "0", "f5", 0.5);
        // For "a" there are three actual, two detected and one right, so precision is 1/2, recall
        // is 1/3 and F = 2·0.5·(1/3)/(0.5+1/3) = 0.4. "b" gets 2/3 and "0" gets 0, and the average
        // runs over all three classes.
        ConfusionMatrix.ConfusionMatrixResult result = matrix.calculateResult(1);

        assertEquals(5, result.instances);
        assertEquals(1, result.negativeInstances);
        // a->b is a false positive but no false negative; only a->0 is a false negative.
        assertEquals(2, result.truePositives);
        assertEquals(1, result.falseNegatives);
        // The two false positives are a->b and 0->a, and 40 percent is 2 of all 5 results.
        assertEquals(2, result.falsePositives);
        assertEquals(40.0, result.falsePositivesPercent, 1e-9);
        assertEquals(0.5, result.precision.get("a"), 1e-9);
        assertEquals(1.0 / 3, result.recall.get("a"), 1e-9);
        assertEquals(0.4, result.fMeasure.get("a"), 1e-9);
        assertEquals(0.0, result.fMeasure.get("0"), 1e-9);
        assertEquals((0.4 + 2.0 / 3) / 3, result.avgFMeasure, 1e-9);

        // Rows are actual classes, columns (a, b, c = "0", "a", "b") detected ones; empty cells are blank.
        String table = result.printMatrix();
        assertTrue(table, table.contains("\na: 0" + spaces(23 + 7) + "     1 " + spaces(7) + " | 0.000\n"));
        assertTrue(table, table.contains("\nb: a" + spaces(23) + "     1      1      1  | 0.333\n"));
        assertTrue(table, table.contains("precision:    0.000  0.500  0.500  \u2300 0.333\n"));
        // These percentages are taken over the 4 results whose actual class is not "0": 2 of 4 and
        // 1 of 4.
        assertTrue(table, table.contains("True Positives        2   50.00%\nFalse Negatives       1   25.00%\n"));
        // With the flag set, the row is labelled by the class name alone. The row of actual "b"
        // has its only count in the third column and recall 1.000.
        assertTrue(result.printMatrix(true).contains("\nb" + spaces(23 + 14) + "     1  | 1.000\n"));
    }

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void namesColumnsAndWeighsMeasures() {
        // Column names count in bijective base 26: after z comes aa, and 702 = 26 + 676 is the
        // first three-letter name.
        assertEquals("a", ConfusionMatrix.int2str26(0));
        assertEquals("z", ConfusionMatrix.int2str26(25));
        assertEquals("aa", ConfusionMatrix.int2str26(26));
        assertEquals("ab", ConfusionMatrix.int2str26(27));
        assertEquals("aaa", ConfusionMatrix.int2str26(702));
        // The measure is weighted as (1+β²)·p·r/(β²·p+r), so β=2 gives 5·0.5/(2+1). When precision
        // and recall are both zero, the result is 0 rather than a division by zero.
        assertEquals(2 * 0.5 / 1.5, ConfusionMatrix.calculateFMeasure(1, 0.5, 1), 1e-9);
        assertEquals(5 * 0.5 / 3.0, ConfusionMatrix.calculateFMeasure(2, 0.5, 1), 1e-9);
        assertEquals(0, ConfusionMatrix.calculateFMeasure(1, 0, 0), 0);
    }
}
