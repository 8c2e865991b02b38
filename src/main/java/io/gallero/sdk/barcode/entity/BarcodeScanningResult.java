package io.gallero.sdk.barcode.entity;

import java.io.Serializable;

/**
 * A decoded bar code: its text, raw bytes, the points found in the frame (null where ZXing gave
 * none) and its format.
 */
public class BarcodeScanningResult implements Serializable {

    public final String text;
    public final byte[] rawBytes;
    public final ResultPoint[] points;
    public final BarcodeFormat format;

    public BarcodeScanningResult(String text, byte[] rawBytes, ResultPoint[] points, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.points = points;
        this.format = format;
    }
}
