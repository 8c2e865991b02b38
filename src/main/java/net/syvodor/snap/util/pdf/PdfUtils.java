package net.syvodor.snap.util.pdf;

import android.graphics.RectF;

public class PdfUtils {
    public static final float A4_HEIGHT_INCHES = 11.692f;
    /**
     * One unit is 1/72 inch.
     */
    public static final float UNIT_SIZE_INCHES = 0.013888889f;

    /**
     * A square with the A4 height on both sides.
     */
    public static RectF defaultPhysicalBounds() {
        return new RectF(0, 0, A4_HEIGHT_INCHES, A4_HEIGHT_INCHES);
    }

    /**
     * Scales the given size so that it fits into the given physical bounds (in inches).
     *
     * @param size           The size, in units of UNIT_SIZE_INCHES.
     * @param physicalBounds The bounds.
     * @return A RectF with size that fits the bounds.
     */
    public static RectF fitToPhysicalBounds(final RectF size, final RectF physicalBounds) {
        // The result stays in units. Example: 144x72 units (2x1 in) within 4x4 in gives factor
        // min(2, 4)=2, so 288x144 units, or 4x2 in.
        final float scaleFactor = Math.min(
                physicalBounds.width() / (size.width() * UNIT_SIZE_INCHES),
                physicalBounds.height() / (size.height() * UNIT_SIZE_INCHES));
        return new RectF(0, 0, size.width() * scaleFactor, size.height() * scaleFactor);
    }

}
