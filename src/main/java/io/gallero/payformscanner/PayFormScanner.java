package io.gallero.payformscanner;

import android.util.Log;

import io.gallero.payformscanner.model.DetectedForm;
import io.gallero.payformscanner.model.RecognizedField;

import java.util.List;

public class PayFormScanner {

    static {
        // Runs once, on first use of the class, before any native method below can be called. If a
        // library fails to load, the UnsatisfiedLinkError escapes class initialization and later
        // uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("lept");
        System.loadLibrary("tess");
        System.loadLibrary("scanbotsdk");
    }

    /**
     * Holds the caller's frame array itself, not a copy, so later writes to that array show
     * through lastFrame.
     */
    public static class DetectionResult {
        public final DetectedForm form;
        public final byte[] lastFrame;
        public final int frameWidth;
        public final int frameHeight;

        public DetectionResult(DetectedForm form, byte[] lastFrame, int frameWidth, int frameHeight) {
            this.form = form;
            this.lastFrame = lastFrame;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }
    }

    /**
     * The object keeps no fields and every native method is static, so all instances call the same
     * native entry points.
     */
    public PayFormScanner(String databasePath, String banksFilePath) {
        ctor(databasePath, banksFilePath);
    }

    /**
     * Runs recognition and returns all recognized fields.
     *
     * @param yuvData      an array of bytes containing frame data in YUV-NV21 color model.
     * @return a list of the recognized fields.
     */
    public List<RecognizedField> recognizeForm(byte[] yuvData, int width, int height, int rotationDeg) {
        // The log line sits in finally, so it is written even when the native call throws.
        // Dividing by 1000f gives fractional seconds, e.g. 1530 ms logs 1.53.
        long t = System.currentTimeMillis();
        try {
            return recognize(yuvData, width, height, rotationDeg);
        } finally {
            Log.d("PayFormScanner", "Total recognition (sec): " + (System.currentTimeMillis() - t) / 1000f);
        }
    }

    /**
     * Runs recognition and returns all recognized fields.
     *
     * @param bgrData      an array of bytes containing frame data in BGR color model.
     * @return a list of the recognized fields.
     */
    public List<RecognizedField> recognizeFormBGR(byte[] bgrData, int width, int height, int rotationDeg) {
        // Same timing as recognizeForm: logged in finally, milliseconds divided by 1000f, e.g. 250
        // ms logs 0.25.
        long t = System.currentTimeMillis();
        try {
            return recognizeBGR(bgrData, width, height, rotationDeg);
        } finally {
            Log.d("PayFormScanner", "Total recognition (sec): " + (System.currentTimeMillis() - t) / 1000f);
        }
    }

    /**
     * Runs pre-verification: detects form and returns result along with image data.
     *
     * @param imageData    an array of bytes containing frame data.
     * @return Result of the pre-verification step
     */
    public DetectionResult preVerifyForm(byte[] imageData, int width, int height) {
        DetectedForm form = detect(imageData, width, height);
        // The result keeps the same array passed to detect, so the frame is not copied.
        return new DetectionResult(form, imageData, width, height);
    }

    /**
     * Runs pre-verification: detects form and returns result along with image data.
     *
     * @param bgrData      an array of bytes containing frame data in BGR color model.
     * @return Result of the pre-verification step
     */
    public DetectionResult preVerifyFormBGR(byte[] bgrData, int width, int height) {
        DetectedForm form = detectBGR(bgrData, width, height);
        return new DetectionResult(form, bgrData, width, height);
    }

    // Native methods:

    private static native void ctor(String databasePath, String banksFilePath);

    private static native DetectedForm detect(byte[] imageData, int width, int height);

    private static native DetectedForm detectBGR(byte[] bgrData, int width, int height);

    private static native List<RecognizedField> recognize(byte[] yuvData, int width, int height, int rotationDeg);

    private static native List<RecognizedField> recognizeBGR(byte[] bgrData, int width, int height, int rotationDeg);
}
