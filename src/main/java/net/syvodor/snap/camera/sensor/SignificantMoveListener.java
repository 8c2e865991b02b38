package net.syvodor.snap.camera.sensor;

/**
 * Told by the {@link SignificantMoveCatcher} when the device moves more than its threshold.
 */
public interface SignificantMoveListener {

    /**
     * @return the change of acceleration, in m/s², between two readings of the accelerometer that
     * counts as a significant move.
     */
    float getSignificantMoveThreshold();

    void onSignificantMove();
}
