package com.obdera.frame.activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test's application starts with a Volley queue of its own (Robolectric runs this in the test's sandbox before it
 * makes the application; META-INF/services names it). BaseApplication keeps its queue in a static, which outlives a
 * test's application; Volley holds back a request while another to the same address is unfinished, and a request is
 * finished only when its reply is handed on on the main looper, whose messages Robolectric drops as a test ends. So a
 * reply that came back as a test ended held every later request to its address (an upload to saveBatchMessage, a
 * login) for the rest of the run. The old queue's requests are cancelled: no reply of one test reaches the next one.
 */
public class FreshRequestQueue implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			// The field is found by name. If it is renamed in BaseApplication, every test's setup
			// fails with IllegalStateException.
			Field field = BaseApplication.class.getDeclaredField("requestQueue");
			field.setAccessible(true);
			RequestQueue queue = (RequestQueue) field.get(null);
			// On the first test of a run no queue has been made yet.
			if (queue != null) {
				// Accepts every request, so every pending and held-back request is cancelled.
				queue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				// Stops the old queue's dispatcher threads so they take no more work.
				queue.stop();
				// Cleared, so the stopped queue does not stay in the static.
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
