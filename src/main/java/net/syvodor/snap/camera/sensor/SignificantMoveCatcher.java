/*
 * Turns accelerometer readings into move notices. The first registered listener starts the sensor
 * and the removal that empties the list stops it. Each reading is compared with the previous one,
 * and each listener whose threshold the change exceeds is told. lastValues is the state shared
 * between readings; registering the first listener resets it, so the first reading after a start
 * only sets the reference.
 */
package net.syvodor.snap.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the accelerometer while it has listeners, and tells each listener when the
 * acceleration changes between two readings by more than the listener's threshold.
 */
public class SignificantMoveCatcher implements SensorEventListener {

    private final SensorManager sensorManager;
    private final List<SignificantMoveListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A copy of the previous reading's values, or null until a reading arrives after the sensor is
     * started.
     */
    private float[] lastValues;

    public SignificantMoveCatcher(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public synchronized void registerSignificantMoveListener(SignificantMoveListener listener) {
        if (listeners.isEmpty()) {
            lastValues = null;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        listeners.add(listener);
    }

    public synchronized void unregisterSignificantMoveListener(SignificantMoveListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (lastValues != null) {
            float dx = values[0] - lastValues[0];
            float dy = values[1] - lastValues[1];
            float dz = values[2] - lastValues[2];
            // The change is the length of the difference vector: readings (0, 0, 9.8) then (3, 4,
            // 9.8) give 5, which tells a listener with threshold 4 but not one with threshold 5,
            // since the test is strictly greater.
            double change = Math.sqrt(dx * dx + dy * dy + dz * dz);
            for (SignificantMoveListener listener : listeners) {
                if (change > listener.getSignificantMoveThreshold()) {
                    listener.onSignificantMove();
                }
            }
        }
        // Kept as a copy so later changes to the event's array cannot alter the reference reading.
        lastValues = values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
