package net.syvodor.snap.entity;

/**
 * Clockwise rotation of a page image, in quarter turns.
 */
public enum RotationType {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    RotationType(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Float, as both View.setRotation and Matrix.setRotate take it.
     */
    public float getDegrees() {
        return degrees;
    }

    /**
     * @return the type of the given angle (e.g. -90 and 270 give ROTATION_270)
     */
    public static RotationType getByDegrees(int degrees) {
        final int normalized = ((degrees % 360) + 360) % 360;
        for (RotationType type : values()) {
            if (type.degrees == normalized) {
                return type;
            }
        }
        return ROTATION_0;
    }
}
