/*
 * Checks that tapping a column row in SubscribeAdapter2 toggles and stores its subscription, but
 * refuses to uncheck the last checked column. Before each test the static checkedCourses map is
 * emptied, and after it the session uid is cleared. The test stores two checked columns for user
 * u2, builds the adapter from the stored list, and taps the rows. It reads the result back from
 * SubscribeStore each time, so the check covers what was persisted.
 */
package com.obdera.chinaacc.phone.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Column subscriptions: a tap unchecks a column and stores it, but the last checked column stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class SubscribeAdapter2Test {

	/** The checked ids live as long as the process; another test's screen may have filled them. */
	@Before
	public void freshProcess() throws Exception {
		// checkedCourses is private and static, so it is reached by reflection and read with
		// get(null).
		Field checked = SubscribeAdapter2.class.getDeclaredField("checkedCourses");
		checked.setAccessible(true);
		((Map<?, ?>) checked.get(null)).clear();
	}

	@After
	public void signOut() {
		// An empty uid stops later tests in the same process from running as u2.
		UserSession.setUid("");
	}

	@Test
	public void tapsUncheckColumnsButNeverTheLastOne() {
		// Uses the same uid as the store key below.
		UserSession.setUid("u2");
		for (String id : new String[] { "1", "2" }) {
			Topic topic = new Topic();
			topic.setTopicId(id);
			topic.setTopicName("column " + id);
			topic.setChecked(true);
			// The test later reads rows by index, so it relies on loadSubscribed returning them in
			// the order they are shown.
			SubscribeStore.saveSubscribe("u2", topic);
		}
		List<Topic> columns = SubscribeStore.loadSubscribed("u2");
		SubscribeAdapter2 adapter = new SubscribeAdapter2(RuntimeEnvironment.getApplication(), columns);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Row 0 is bound first, without a click, before row 1 is tapped.
		adapter.getView(0, null, parent);
		// Both columns are checked, so this tap is allowed and unchecks column 2.
		adapter.getView(1, null, parent).findViewById(R.id.sub_item_layout).performClick();

		// Read back from the store, so the uncheck was persisted and not only kept in memory.
		assertFalse(SubscribeStore.loadSubscribed("u2").get(1).getChecked());
		// Column 1 is now the only checked one, so this tap must be refused.
		adapter.getView(0, null, parent).findViewById(R.id.sub_item_layout).performClick();
		assertTrue(SubscribeStore.loadSubscribed("u2").get(0).getChecked());
		assertEquals("至少关注一个栏目", ShadowToast.getTextOfLatestToast());
	}
}
