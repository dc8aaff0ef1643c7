package com.obdera.chinaacc.phone.single.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.chinaacc.phone.single.model.TopicGroup;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.ConfigManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The list of people nearby (what NearbyUserActivity shows) loads from the location service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NearbyPeopleServiceTest {

	@Test
	public void thePeopleNearbyLoad() throws Exception {
		BackendServer.ensureStarted();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TopicGroup[] result = new TopicGroup[1];
		NearbyPeopleService service = new NearbyPeopleService();
		service.setListCallback(new ResultCallback<TopicGroup>() {
			@Override
			public void onSuccess(TopicGroup group) {
				result[0] = group;
			}

			@Override
			public void onFailure() {
			}
		});
		service.findNearbyPeople("116.40", "39.90", activity, 1, 20, ConfigManager.getInstance().getProperties());
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals("1", result[0].getTitle());
		boolean listed = false;
		for (Topic topic : result[0].getTopics()) {
			listed |= "100002".equals(topic.getId()) && "student2".equals(topic.getTitle());
		}
		assertTrue(listed);
	}
}
