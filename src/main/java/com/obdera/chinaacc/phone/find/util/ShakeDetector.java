/*
 * Detects shakes from accelerometer samples. The constructor registers at game rate straight away.
 * Each event that arrives at least 70 ms after the last accepted one is compared with the previous
 * accepted sample, and the change is scaled by the elapsed time; ShakeListener.onShake fires above
 * a threshold. lastTime and the three last-axis fields carry state between events, and setListener
 * must be called before a shake can occur because the listener is invoked without a null check.
 */
package com.obdera.chinaacc.phone.find.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测
 */
public class ShakeDetector implements SensorEventListener {
    private Context context;
    private ShakeListener listener;
    private SensorManager sensorManager;
    // 重力感应器
    private Sensor sensor;
    // 上次运动时间
    private long lastTime;
    // 上一次三轴上加速度
    private float lastX;
    private float lastY;
    private float lastZ;
    public interface ShakeListener{
        void onShake();
    }
    public ShakeDetector(Context context){
        this.context = context;
        register();
    }
    /**
     * If there is no sensor manager or no accelerometer, nothing is registered and onSensorChanged
     * is never called.
     */
    public void register(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null){
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 支持该传感器时注册为其监听器
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }
    public void unregister(){
        sensorManager.unregisterListener(this);
    }
    public void setListener(ShakeListener listener){
        this.listener = listener;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        // 每70ms时间检测一次
        long diffTime = (curTime - lastTime);
        // Samples closer together than 70 ms are dropped without updating the stored axes. On the
        // first event lastTime is 0, so diffTime is huge and the score is far below the threshold.
        if (diffTime >= 70) {
            lastTime = curTime;
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            float diffX = x - lastX;
            float diffY = y - lastY;
            float diffZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // 総的加速度
            double totalSpeed = Math.sqrt(diffX * diffX + diffY * diffY
                    + diffZ * diffZ)
                    / diffTime * 10000;
            if (totalSpeed >= 3000) {
                listener.onShake();
            }
        }
    }
}
