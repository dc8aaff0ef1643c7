/*
 * Each helper queues a Volley request and pumps the main looper until the request's listener fills
 * an AtomicReference. register turns an error into empty ContentValues, and exists turns one into
 * "error". A failed call therefore shows up as a failed assertion rather than a null.
 */
package com.obdera.frame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import backend.BackendServer;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The native registration (RegisterRequest2, as LoginDataController.register sends it) against the
 * backend stand-in: a new name registers, and the user-exists check (UserExistRequest, "-2" for no
 * such user) then knows it; the same name cannot register twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class RegisterRequest2Test {
	private RequestQueue queue;

	@Before
	public void setUp() {
		// The backend must be running before any request is queued.
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		// The test uses its own queue rather than the application's, so requests and replies stay
		// within this test.
		queue = Volley.newRequestQueue(app);
	}

	/**
	 * At most 400 passes. Each pass advances the main looper by 50 ms, so Volley's delivery can
	 * run, then sleeps 10 ms of real time for the network threads, about 4 seconds in all. Returns
	 * null if no answer arrived.
	 */
	private <T> T send(Request<T> request, AtomicReference<T> answer) throws InterruptedException {
		queue.add(request);
		for (int i = 0; i < 400 && answer.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return answer.get();
	}

	private ContentValues register(String name) throws InterruptedException {
		AtomicReference<ContentValues> answer = new AtomicReference<>();
		// On error the empty ContentValues makes getAsString("code") null, so the equality check
		// fails cleanly.
		return send(new RegisterRequest2(RuntimeEnvironment.getApplication(), name, "newpass1", "", "13900000009",
				error -> answer.set(new ContentValues()), answer::set), answer);
	}

	private String exists(String name) throws InterruptedException {
		AtomicReference<String> answer = new AtomicReference<>();
		return send(new UserExistRequest(name, error -> answer.set("error"), answer::set), answer);
	}

	@Test
	public void aNewNameRegistersOnceAndIsThenKnown() throws Exception {
		// nanoTime makes the name unique, so users stored by earlier runs never collide with it.
		String name = "reg" + System.nanoTime();
		assertEquals("-2", exists(name));
		ContentValues registered = register(name);
		assertEquals("0", registered.getAsString("code"));
		assertFalse(registered.getAsString("uid").isEmpty());
		assertEquals("1", exists(name));
		// A second registration of the same name is answered with code "-1".
		assertEquals("-1", register(name).getAsString("code"));
	}
}
