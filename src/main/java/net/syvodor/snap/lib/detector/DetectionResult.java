package net.syvodor.snap.lib.detector;

/**
 * Outcome of one contour detection. OK_BUT_* results carry a polygon that missed one of the
 * accepted scores; ERROR_* results carry none.
 */
public enum DetectionResult {
    OK,
    OK_BUT_TOO_SMALL,
    OK_BUT_BAD_ANGLES,
    OK_BUT_BAD_ASPECT_RATIO,
    ERROR_NOTHING_DETECTED,
    ERROR_TOO_DARK,
    ERROR_TOO_NOISY
}
