package io.gallero.payformscanner.model;

/**
 * A pay form found in a frame: the area its field boxes cover and how many field boxes it has.
 * Built by the native engine.
 */
public class DetectedForm {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int fieldCount;

    public DetectedForm(int left, int top, int right, int bottom, int fieldCount) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.fieldCount = fieldCount;
    }
}
