/*
 * Detects shakes with the accelerometer: start registers for sensor events, stop unregisters, and
 * each accepted reading compares its change from the previous one against THRESHOLD. Readings
 * within 70 ms of the last accepted one are ignored, and the first reading after start only sets
 * the baseline.
 */
package com.obdera.frame.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while started and tells its listener when the phone is shaken (the
 * screens upload their log on a shake).
 */
public class NetworkMonitor implements SensorEventListener {

    // 两次检测的最短间隔(ms)
    private static final int INTERVAL = 70;
    // 触发摇一摇的加速度变化
    private static final int THRESHOLD = 3000;

    public interface NetworkListener {
        void onTriggered();
    }

    private final SensorManager sensorManager;
    private NetworkListener listener;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public NetworkMonitor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Starts watching; a device without an accelerometer never triggers.
     */
    public void start() {
        // sensorManager is null when the sensor service is unavailable, and then start does
        // nothing.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Zeroing makes the next reading a baseline only, so values left from an earlier
            // session cannot trigger.
            lastTime = 0;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTime;
        // Skipped readings leave the baseline alone, so the next comparison spans the whole gap.
        if (elapsed < INTERVAL) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Must be read before lastTime is updated below.
        boolean first = lastTime == 0;
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastTime = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Change magnitude per millisecond times 10000: over 70 ms a change of 21 gives
        // 21/70*10000 = 3000, exactly the threshold; the same change over 100 ms gives 2100 and
        // does not trigger.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / elapsed * 10000;
        if (!first && speed >= THRESHOLD && listener != null) {
            listener.onTriggered();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
