package io.gallero.sdk.barcode.entity;

import java.io.Serializable;

/**
 * A point of a decoded bar code in the frame.
 */
public class ResultPoint implements Serializable {

    public final float x;
    public final float y;

    public ResultPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
