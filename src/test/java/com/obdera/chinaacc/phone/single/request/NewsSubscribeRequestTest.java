/*
 * Queues a NewsSubscribeRequest on the application's Volley queue and waits for its listener to
 * receive the topic list. It then reads the subjects NewsSubscribeUtils kept locally and toggles
 * one of them. Toggling 102 must check it and leave the first subject checked.
 */
package com.obdera.chinaacc.phone.single.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.single.support.NewsSubscribeUtils;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.activity.BaseApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The news subscription (what NewsSubscribeActivity does): the subjects load and are kept, a toggle is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NewsSubscribeRequestTest {

	@Test
	public void subjectsLoadAndAToggleIsSaved() throws Exception {
		BackendServer.ensureStarted();
		// The one-element array lets the anonymous listener hand the list back to the polling
		// loop.
		final List<?>[] result = new List<?>[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", "2026-12-14 10:00:00");
		params.put("pkey", "");
		// Errors are ignored, so a failed request only shows up as the null result that ends the
		// wait.
		BaseApplication.getInstance().addToRequestQueue(new NewsSubscribeRequest(params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.Listener<List<Topic>>() {
			@Override
			public void onResponse(List<Topic> topics) {
				result[0] = topics;
			}
		}), "NewsSubscribeActivity");
		// Polls up to 400 rounds of 50 ms looper time plus 10 ms sleep. If no response arrives,
		// result[0] stays null and the size assertion fails with a NullPointerException.
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(2, result[0].size());

		// The local copy is read back after the request has finished; its second subject, 102,
		// starts unchecked.
		List<Topic> kept = NewsSubscribeUtils.loadLocalSubjects();
		assertEquals("102", kept.get(1).getCourseId());
		assertFalse(kept.get(1).getChecked());
		NewsSubscribeUtils.toggleSubscribe("102");
		// Each check reloads the subjects, so the toggled state must have been persisted, not just
		// changed in memory.
		assertTrue(NewsSubscribeUtils.loadLocalSubjects().get(1).getChecked());
		assertTrue(NewsSubscribeUtils.loadLocalSubjects().get(0).getChecked());
	}
}
