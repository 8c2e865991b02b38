package net.syvodor.snap.mrzscanner;

import android.graphics.Bitmap;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

/**
 * Recognizes the machine readable zone of an identity document in a frame; null when none is found.
 */
public interface MRZScanner {

    MRZRecognitionResult recognizeMRZ(byte[] data, int width, int height, int orientation);

    MRZRecognitionResult recognizeMRZBGR(byte[] data, int width, int height, int orientation);

    MRZRecognitionResult recognizeMRZBitmap(Bitmap argbBitmap, int orientation);

    MRZRecognitionResult recognizeMRZJPEG(byte[] data, int width, int height, int orientation);

    MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] data, int width, int height, int orientation, Rect finderRect);
}
