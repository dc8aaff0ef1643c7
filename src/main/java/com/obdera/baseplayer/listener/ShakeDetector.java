/*
 * Turns sensor readings into left and right shake callbacks. Readings are sampled at most every 70
 * ms. An x value above 7 fires onShakeLeft, and one below -7 fires onShakeRight. The triggered
 * flag lets each shake fire only once, until x comes back within the band. The caller must set a
 * listener and register this detector with a SensorManager.
 */
package com.obdera.baseplayer.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    // 两次检测的时间间隔
    private static final int UPDATE_INTERVAL_TIME = 70;
    private SensorManager sensorManager;
    // 晃动幅度
    private static final int FORCE_THRESHOLD = 7;
    // 上次检测时间
    private long lastShakeTime;
    // 是否触发 防止idle时触发
    private boolean triggered;

    /**
     * sensorManager is never assigned in this class, so this does nothing unless it has been set.
     */
    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * If this is null, readings are still sampled, but no callback fires and triggered is never
     * set.
     */
    private ShakeListener listener;

    public interface ShakeListener {

        void onShakeRight();

        void onShakeLeft();

    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * lastShakeTime starts at 0, so the first event always passes. For events 30 ms apart starting
     * at t, the one at t + 30 returns early and the one at t + 60 returns early too; the next one,
     * at t + 90, passes.
     */
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastShakeTime;
        // 判断两次检测时间是否符合
        if ((timeInterval) >= UPDATE_INTERVAL_TIME) {
            lastShakeTime = currentTime;
        } else {
            return;// 小于间隔时间，不进行判断
        }
        // These read values[0], values[1] and values[2]; only x is used below.
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];

        // 向左晃动大于设置幅度
        if (x > FORCE_THRESHOLD) {
            if (!triggered&&listener!=null) {
                listener.onShakeLeft();
                triggered=true;
            }
        } else if (x >= -FORCE_THRESHOLD) {
            triggered = false;
        }

        // 向右晃动大于设置幅度
        if (x < -FORCE_THRESHOLD) {
            if (!triggered && listener != null) {
                listener.onShakeRight();
                triggered = true;
            }
        }else if (x <= FORCE_THRESHOLD) {
            triggered=false;
        }
    }

}
