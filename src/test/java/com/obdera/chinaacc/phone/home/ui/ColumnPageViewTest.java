/*
 * Checks that ColumnPageView reloads its sections when setColumn is given a different subject,
 * using the local BackendServer. The test subscribes a user to three topics, shows subject 101 and
 * expects three groups. It then shows subject 201 and expects two groups, the first with id "1".
 * show treats the layerProgress view turning GONE as the sign that the reply has been applied, and
 * the @After hook clears the uid so later tests do not inherit this user.
 */
package com.obdera.chinaacc.phone.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.model.HomeSection;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A subject's column page on the home tab: the sections the server gives for the subject. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class ColumnPageViewTest {

	@After
	public void signOut() {
		// An empty uid leaves no signed-in reader behind for the next test in the same run.
		UserSession.setUid("");
	}

	@Test
	public void anotherSubjectSetOnThePageShowsThatSubjectsSections() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("column-reader");
		// Saves topics 1, 2 and 3 as checked subscriptions for column-reader before the page is
		// built.
		for (String id : new String[] { "1", "2", "3" }) {
			Topic topic = new Topic();
			topic.setTopicId(id);
			topic.setTopicName("column " + id);
			topic.setChecked(true);
			SubscribeStore.saveSubscribe("column-reader", topic);
		}
		ColumnPageView page = new ColumnPageView(Robolectric.buildActivity(Activity.class).setup().get());
		ExpandableListView list = (ExpandableListView) page.getContentView().findViewById(R.id.lv);
		show(page, "101");
		// courses, review experience, Q&A highlights
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());

		// the second subject has no courses
		show(page, "201");
		// The same list now reports two groups, showing that the adapter reflects the new subject
		// rather than adding to the old one.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// After the switch, the first group is the section with id "1".
		assertEquals("1", ((HomeSection) list.getExpandableListAdapter().getGroup(0)).getId());
	}

	/** Sets the subject on the page and waits for the server's answer. */
	private static void show(ColumnPageView page, String code) throws InterruptedException {
		// The code, name suffix and type of the column are all taken from the given subject code,
		// for example "201" in each field.
		CategoryItem column = new CategoryItem();
		column.setCode(code);
		column.setName("subject " + code);
		column.setType(code);
		page.setColumn(column);
		View progress = page.getContentView().findViewById(R.id.layerProgress);
		// Polls up to 400 times, at least 4 s of real time; if the progress view never turns GONE,
		// the loop just ends and the caller's assertions run on whatever the list shows.
		for (int i = 0; i < 400 && progress.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
