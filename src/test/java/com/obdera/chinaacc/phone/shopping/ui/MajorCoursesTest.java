/*
 * Robolectric tests for the course screen of one major. After a signed-in user's courses load, the
 * first test checks a bought course's row, picks a course of the second subject and follows the
 * order button to the order page with the picked course's id. The second test loads as a user with
 * nothing bought, switches the session's uid and calls loadData() again, proving the list is
 * rebuilt from the new answer. Both wait on the main looper, polling in 50 ms steps for up to 400
 * rounds.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.widget.EListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A major's subjects list their courses with price and exam period; a bought one cannot be picked, a picked one goes to the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MajorCoursesTest {

	@Test
	public void aPickedCourseOfTheMajorGoesToTheOrder() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("100002");
		UserSession.setLoggedIn(true);
		// sNameList is static and survives between tests in one JVM, so it is emptied first;
		// entries left by an earlier test could otherwise change the count checked below.
		ModelApplication.sNameList.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class).putExtra("Major_Id", 20)
				.putExtra("Major_Name", "Intermediate Accountant");
		ShoppingActivity store = Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
		EListView list = (EListView) store.findViewById(R.id.shoppingEListView);
		// The adapter is set only once the fetch has answered, so its absence is what the loop
		// waits on.
		for (int i = 0; i < 400 && list.getExpandableListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		ExpandableListAdapter courses = list.getExpandableListAdapter();
		assertEquals(2, courses.getGroupCount());
		// Group 0, child 0 is a course user 100002 already owns, so its button shows the bought
		// label. The price prints as a double: 480 shows as "480.0".
		View bought = courses.getChildView(0, 0, false, null, list);
		assertEquals("Financial Management, full course", text(bought, R.id.class_name));
		assertEquals("480.0", text(bought, R.id.price));
		assertEquals("适用考期:2027年9月", text(bought, R.id.class_time));
		assertEquals("已购买", text(bought, R.id.bug_it));

		// Tapping the buy button of group 1's first course selects it, and the count text in the
		// window's decor view then reads one selected course.
		courses.getChildView(1, 0, false, null, list).findViewById(R.id.bug_it).performClick();
		assertEquals("已选课程(1)", text(store.getWindow().getDecorView(), R.id.numTextView));
		// The order screen gets the picked courses' ids in selectCourse; with one pick, that is
		// just 1202.
		store.findViewById(R.id.shoppingButton).performClick();
		Intent order = shadowOf(store).getNextStartedActivity();
		assertEquals(OrderWebActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1202", order.getStringExtra("selectCourse"));
	}

	@Test
	public void aReloadShowsTheNewCourses() throws Exception {
		BackendServer.ensureStarted();
		// The first load runs as uid 100003, so row 0 is not the bought one. The switch to 100002
		// below changes only the session, and loadData() fetches again for it.
		UserSession.setUid("100003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class).putExtra("Major_Id", 20);
		ShoppingActivity store = Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
		EListView list = (EListView) store.findViewById(R.id.shoppingEListView);
		for (int i = 0; i < 400 && list.getExpandableListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		UserSession.setUid("100002");
		store.loadData();
		// The adapter is read afresh each round, since the reload may set a new one; the loop
		// stops once row 0 shows the bought label.
		for (int i = 0; i < 400 && !"已购买".equals(text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.bug_it)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals("已购买", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.bug_it));
	}

	/**
	 * The view is cast to TextView, so an id that is missing or not a text view throws instead of
	 * comparing.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
