package io.gallero.sdk.barcode;

import android.graphics.Rect;

import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both decodeWithState overloads may return null, so callers must check the result before use.
 */
public interface GalleroBarcodeDetector {

    /**
     * Takes any list of BarcodeFormat subtypes; the list itself must not be null.
     */
    void setBarcodeFormatsFilter(@NotNull List<? extends BarcodeFormat> supportedFormats);

    void enableBarcodeScan(boolean scanBarcode);

    /** The full API of barcode detection with current state of detection */
    @Nullable
    BarcodeScanningResult decodeWithState(
            @NotNull byte[] imageBytes,
            int width,
            int height,
            int inputOrientation
    );

    /** The full API of barcode detection with current state of detection */
    @Nullable
    BarcodeScanningResult decodeWithState(
            @NotNull byte[] imageBytes,
            int width,
            int height,
            int inputOrientation,
            @NotNull Rect region
    );

    /**
     * Names the two detector backends a caller can choose between.
     */
    public enum BarcodeDetectorType {
        GoogleVision,
        ZXing
    }
}
