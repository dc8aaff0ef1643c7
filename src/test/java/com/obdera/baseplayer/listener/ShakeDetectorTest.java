/*
 * Robolectric tests that feed synthetic accelerometer readings to ShakeDetector. A listener counts
 * left and right callbacks to check that opposite tilts give one shake each and that a held tilt
 * gives a single shake.
 */
package com.obdera.baseplayer.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** A tilt past the threshold on the x axis reaches the listener as a left or right shake. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeDetectorTest {

	@Test
	public void aStrongShakeReachesTheListener() throws InterruptedException {
		ShakeDetector detector = new ShakeDetector();
		// Array slots serve as counters because the anonymous listener can only capture
		// effectively final locals; slot 0 counts left shakes and slot 1 right ones.
		final int[] shakes = {0, 0};
		detector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShakeRight() {
				shakes[1]++;
			}

			@Override
			public void onShakeLeft() {
				shakes[0]++;
			}
		});
		feed(detector, 9f);
		feed(detector, 0f);
		feed(detector, -9f);
		assertEquals(1, shakes[0]);
		assertEquals(1, shakes[1]);
	}

	@Test
	public void aTiltHeldOverSeveralReadingsIsOneShake() throws InterruptedException {
		ShakeDetector detector = new ShakeDetector();
		final int[] shakes = {0};
		detector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShakeRight() {
			}

			@Override
			public void onShakeLeft() {
				shakes[0]++;
			}
		});
		// Three positive-x readings in a row must give exactly one left shake, so here positive x
		// maps to left.
		feed(detector, 9f);
		feed(detector, 9.5f);
		feed(detector, 9f);
		assertEquals(1, shakes[0]);
	}

	private static void feed(ShakeDetector detector, float x) throws InterruptedException {
		// the detector samples at most every 70 ms of the wall clock
		Thread.sleep(80);
		// The paused main looper is moved on by the same 80 ms, so any tasks it holds come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		detector.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0f, 9.8f}).build());
	}
}
