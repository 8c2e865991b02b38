/*
 * Declares pay form scanning in two steps: a check that a frame holds a form, then recognition of
 * its fields. Each step also comes in a BGR variant, with result types taken from the library's
 * scanner.
 */
package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.model.RecognizedField;

import java.util.List;

/**
 * Detects a pay form in a frame and recognizes its fields.
 */
public interface PayFormScanner {

    io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyForm(byte[] data, int width, int height);

    io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyFormBGR(byte[] data, int width, int height);

    List<RecognizedField> recognizeForm(byte[] data, int width, int height, int orientation);

    List<RecognizedField> recognizeFormBGR(byte[] data, int width, int height, int orientation);
}
