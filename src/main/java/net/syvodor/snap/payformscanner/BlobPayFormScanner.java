/*
 * Adapts the library PayFormScanner to this package's PayFormScanner interface. The constructor
 * resolves two inputs from BlobManager, the OCR blobs directory and the banks data file, and
 * builds a single library scanner from both paths. Recognition and pre-verification calls for
 * plain and BGR frames are forwarded unchanged and return the library's results.
 */
package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.model.RecognizedField;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

public class BlobPayFormScanner implements PayFormScanner {

    /**
     * Fully qualified because its simple name clashes with the interface this class implements.
     */
    private final io.gallero.payformscanner.PayFormScanner scanner;

    @Inject
    public BlobPayFormScanner(final BlobManager blobManager) {
        final String blobPath;
        final String banksDataPath;
        try {
            blobPath = blobManager.getOCRBlobsDirectory().getPath();
        } catch (IOException e) {
            throw new RuntimeException("OCR blobs directory is not available.");
        }
        // Resolved only after the blobs directory succeeds; each failure is rethrown unchecked
        // with its own message, so a failed construction names the missing input.
        try {
            banksDataPath = blobManager.getBanksDataFile().getPath();
        } catch (IOException e) {
            throw new RuntimeException("Banks data file is not available.");
        }
        this.scanner = new io.gallero.payformscanner.PayFormScanner(blobPath, banksDataPath);
    }

    @Override
    public List<RecognizedField> recognizeForm(byte[] data, int width, int height, int orientation) {
        return scanner.recognizeForm(data, width, height, orientation);
    }

    @Override
    public List<RecognizedField> recognizeFormBGR(byte[] data, int width, int height, int orientation) {
        return scanner.recognizeFormBGR(data, width, height, orientation);
    }

    @Override
    public io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyForm(byte[] data, int width, int height) {
        return scanner.preVerifyForm(data, width, height);
    }

    @Override
    public io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyFormBGR(final byte[] data, int width, int height) {
        return scanner.preVerifyFormBGR(data, width, height);
    }
}
