/*
 * Process-wide singleton that watches the accelerometer and reports left or right tilts to one
 * listener. getInstance must run before start, because start looks up the sensor service through
 * the context it stored. stop expects start to have already obtained the sensor manager. Readings
 * that arrive within 70 ms of the last accepted one are dropped.
 */
package com.obdera.chinaacc.phone.course.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/***
 * 加速度传感器的左右晃动监听
 */
public class ShakeListener implements SensorEventListener {

	public static ShakeListener instance;

	private static Context appContext;

	private long lastShakeTime;

	private SensorManager sensorManager;

	private Sensor accelerometer;

	private OnShakeListener shakeListener;

	private boolean shaking = false;

	private String tag = "ShakeListener";

	public static ShakeListener getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; contexts passed on later calls are ignored.
			instance = new ShakeListener();
			ShakeListener.appContext = context;

		}
		return instance;
	}

	public void start() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) appContext
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager != null && accelerometer == null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		shakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastShakeTime < 70) {
			return;
		}

		lastShakeTime = currentTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: x readings 3, 8, 9, 2 produce these results. The 8 fires onShakeRight and sets
		// shaking, the 9 is ignored, and the 2 falls in -7..7 and clears the flag for the next
		// tilt.
		if (x > 7) {

			// 一次滑动绝对不会多次触发
			if (!shaking && shakeListener != null) {
				shakeListener.onShakeRight();
				shaking = true;
			}
		}
		else if (x >= -7)
		{
			shaking=false;
		}
		if (x < -7) {
			if (!shaking && shakeListener != null) {
				shakeListener.onShakeLeft();
				shaking = true;
			}
		} else if (x <= 7) {
			shaking=false;
		}
	}

	public interface OnShakeListener {
		void onShakeRight();

		void onShakeLeft();
	}
}
