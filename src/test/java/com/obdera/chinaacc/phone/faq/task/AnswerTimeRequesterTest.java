/*
 * Checks AnswerTimeRequester against the local backend server. requestAnswerTime for board 501
 * must call back with a map whose reCallTime is 24 and whose classType is 1. The callback arrives
 * through the main looper, so the test alternates short sleeps with idling that looper until a
 * result is stored.
 */
package com.obdera.chinaacc.phone.faq.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.frame.account.UserPrefs;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The ask screen's hint: the hours within which a teacher answers, from the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class AnswerTimeRequesterTest {

	@Test
	public void theAnswerHoursOfABoardAreAskedForAndReported() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		UserPrefs.init(app);
		UserSession.setUid("100001");
		// The AtomicReference carries the map from the callback into the test method and doubles
		// as the wait loop's done flag.
		final AtomicReference<Map<String, String>> reported = new AtomicReference<Map<String, String>>();
		// the ask screen asks for its board's hours as it opens (FaqAskPortraitActivity.loadRecallTask)
		new AnswerTimeRequester(app, new AnswerTimeRequester.AnswerTimeCallback() {
			@Override
			public void onResult(Map<String, String> result) {
				reported.set(result);
			}
		}).requestAnswerTime("501");
		// The loop runs at most 200 rounds of 25 ms, about five seconds. If no result arrives,
		// reported stays null and the assertions fail with a NullPointerException.
		for (int i = 0; i < 200 && reported.get() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("24", reported.get().get("reCallTime"));
		assertEquals("1", reported.get().get("classType"));
	}
}
