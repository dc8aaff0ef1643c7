/*
 * Drives ShakeDetector directly through onSensorChanged with readings from a shadow accelerometer,
 * counting the listener's calls. A reading at rest and then a small move must not count, and a
 * large swing on x and y must count exactly once. Each reading goes through feed, which lets both
 * the real clock and the looper clock pass the detector's sampling gap first.
 */
package com.obdera.chinaacc.phone.find.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** A shake past the threshold calls the listener; a weak move in the same time does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeDetectorTest {

	@Test
	public void onlyAShakePastTheThresholdCounts() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager starts without sensors; adding one makes getDefaultSensor
		// below return it.
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		ShakeDetector detector = new ShakeDetector(context);
		// A one-element array lets the anonymous listener increment a counter held in a final
		// local.
		final int[] shakes = {0};
		detector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				shakes[0]++;
			}
		});
		// At rest, with gravity only on z.
		feed(detector, sensor, 0f, 0f, 9.8f);
		// x and y change by 0.5 and 0.2 from the previous reading, which is too little to count.
		feed(detector, sensor, 0.5f, 0.2f, 9.8f);
		assertEquals(0, shakes[0]);
		// x and y swing by 60 each from the previous reading while z stays at 9.8.
		feed(detector, sensor, 60f, -60f, 9.8f);
		assertEquals(1, shakes[0]);
	}

	private static void feed(ShakeDetector detector, Sensor sensor, float x, float y, float z) throws InterruptedException {
		// the detector samples at most every 70 ms of the wall clock
		Thread.sleep(80);
		// Moves the main looper's clock by the same 80 ms as the real sleep, so both clocks are
		// past the gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		// The event carries the accelerometer and its x, y, z values, in that order.
		detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {x, y, z}).build());
	}
}
