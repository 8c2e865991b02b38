/*
 * Implements PayFormScanner as a no-op: both pre-verification methods and both recognition methods
 * ignore the frame data and sizes and return null in place of a detection result or field list.
 */
package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.model.RecognizedField;

import java.util.List;

import javax.inject.Inject;

public class EmptyPayFormScanner implements PayFormScanner {
    /**
     * Has no dependencies, so injecting it cannot fail.
     */
    @Inject
    public EmptyPayFormScanner() {
    }


    @Override
    public io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyForm(byte[] data, int width, int height) {
        return null;
    }

    @Override
    public io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyFormBGR(byte[] data, int width, int height) {
        return null;
    }

    @Override
    public List<RecognizedField> recognizeForm(byte[] data, int width, int height, int orientation) {
        return null;
    }

    @Override
    public List<RecognizedField> recognizeFormBGR(byte[] data, int width, int height, int orientation) {
        return null;
    }
}
