/*
 * Implements MRZScanner as a no-op: every recognition method returns null without reading its
 * arguments, whatever the frame format. The injectable constructor lets a dependency injection
 * graph bind this class in place of a working scanner, so every call yields a null result.
 */
package net.syvodor.snap.mrzscanner;

import android.graphics.Bitmap;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

import javax.inject.Inject;

public class EmptyMRZScanner implements MRZScanner {
    /**
     * Takes no dependencies, so creating it cannot fail.
     */
    @Inject
    public EmptyMRZScanner() {
    }

    @Override
    public MRZRecognitionResult recognizeMRZ(byte[] data, int width, int height, int orientation) {
        return null;
    }

    @Override
    public MRZRecognitionResult recognizeMRZBGR(byte[] data, int width, int height, int orientation) {
        return null;
    }

    @Override
    public MRZRecognitionResult recognizeMRZBitmap(Bitmap argbBitmap, int orientation) {
        return null;
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEG(byte[] data, int width, int height, int orientation) {
        return null;
    }

    @Override
    public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] data, int width, int height,
                                                              int orientation, Rect finderRect) {
        return null;
    }
}
