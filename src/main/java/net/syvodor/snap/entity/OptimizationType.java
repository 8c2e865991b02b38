package net.syvodor.snap.entity;

/**
 * Filter applied to a page image. The code is what the detector's processImageF takes and what
 * the last used filter is stored as.
 */
public enum OptimizationType {
    NONE(0),
    COLOR_ENHANCED(1),
    GRAYSCALE(2),
    BLACK_AND_WHITE(3);

    private final int code;

    OptimizationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with the given code, or NONE if no type has it
     */
    public static OptimizationType getByCode(int code) {
        for (OptimizationType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return NONE;
    }
}
