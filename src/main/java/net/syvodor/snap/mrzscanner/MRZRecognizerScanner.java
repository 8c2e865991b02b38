/*
 * Adapts the library's MRZRecognizer to the MRZScanner interface. The constructor resolves the OCR
 * blobs directory from BlobManager and builds one recognizer on that path. Each recognition method
 * then forwards its arguments unchanged and returns the recognizer's result. The finder-overlay
 * method maps onto the recognizer's area-based NV21 call and passes the finder rectangle through.
 */
package net.syvodor.snap.mrzscanner;

import android.graphics.Bitmap;
import android.graphics.Rect;

import io.gallero.mrzscanner.MRZRecognizer;
import io.gallero.mrzscanner.model.MRZRecognitionResult;

import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

public class MRZRecognizerScanner implements MRZScanner {
    /**
     * Created once in the constructor and shared by every recognition call on this instance.
     */
    private final MRZRecognizer recognizer;

    @Inject
    public MRZRecognizerScanner(final BlobManager blobManager) {
        final String blobPath;
        try {
            blobPath = blobManager.getOCRBlobsDirectory().getPath();
        } catch (IOException e) {
            throw new RuntimeException("MRZ blob is not available.");
        }
        this.recognizer = new MRZRecognizer(blobPath);
    }

    @Override
    public MRZRecognitionResult recognizeMRZ(final byte[] data, final int width, final int height, final int orientation) {
        return recognizer.recognizeMRZ(data, width, height, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZBGR(final byte[] data, final int width, final int height, final int orientation) {
        return recognizer.recognizeMRZBGR(data, width, height, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEG(final byte[] data, final int width, final int height, final int orientation) {
        return recognizer.recognizeMRZJPEG(data, width, height, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZBitmap(final Bitmap argbBitmap, final int orientation) {
        return recognizer.recognizeMRZBitmap(argbBitmap, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZWithFinderOverlay(final byte[] data, final int width, final int height,
                                                              final int orientation, final Rect finderRect) {
        return recognizer.recognizeInAreaNV21(data, width, height, orientation, finderRect);
    }
}
