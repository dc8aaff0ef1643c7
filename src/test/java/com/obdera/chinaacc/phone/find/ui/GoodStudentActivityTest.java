/*
 * Drives GoodStudentActivity against the local backend. The first test waits for the ranking of
 * care subject 101 to load and checks the order of the top two students. It then opens the first
 * student's page (NearUserInfoActivity) and waits for the city and question count there. The
 * second test saves two checked subjects for its own user and loads the list. It then picks the
 * other subject through the picker's result and touches a row before the reply arrives, expecting
 * an empty list that still lays out. Both tests wait by idling the main looper in small steps.
 * They count only the rows that are GoodStudent items.
 */
package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The top students of the subject the user follows, in their ranking's order; a student's page opens from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GoodStudentActivityTest {

	@Test
	public void theTopStudentsAreListed() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		// The care subject's id and name stored here are the subject whose top students the list
		// is expected to show.
		AppPreferences.getInstance().setCareSubjectId("101");
		AppPreferences.getInstance().setCareSubjectName("Basic Accounting");
		GoodStudentActivity top = Robolectric.buildActivity(GoodStudentActivity.class).setup().get();
		ListView list = (ListView) top.findViewById(R.id.lv_good_student);
		// Each round runs up to 400 times, moving the looper clock 50 ms and sleeping 10 ms. The
		// loop stops once two students are listed, and the next assertion requires exactly three.
		for (int i = 0; i < 400 && students(list.getAdapter()) < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		ListAdapter rows = list.getAdapter();
		assertEquals(3, students(rows));
		int first = 0;
		// Rows before the first GoodStudent are skipped, so the indices below count from the first
		// student. For example, with one leading non-student row, first is 1 and the second
		// student is at 2.
		while (!(rows.getItem(first) instanceof GoodStudent)) {
			first++;
		}
		assertEquals("student2", ((GoodStudent) rows.getItem(first)).getUserName());
		assertEquals("student1", ((GoodStudent) rows.getItem(first + 1)).getUserName());

		// the first student's page: the city the ranking gives and the study numbers, once the backend has answered
		list.performItemClick(rows.getView(first, null, list), first, first);
		// Clicking a freshly built row view fires the list's item listener. The intent it started
		// is read from the activity's shadow and used to build the student's page.
		Intent page = shadowOf(top).getNextStartedActivity();
		NearUserInfoActivity person = Robolectric.buildActivity(NearUserInfoActivity.class, page).setup().get();
		NearbyUserActivityTest.draw(person);
		TextView city = (TextView) person.findViewById(R.id.tv_student_position);
		TextView questions = (TextView) person.findViewById(R.id.tv_total_questions);
		// Both the city and the question count are filled in only after replies arrive. The loop
		// therefore waits until the city is non-empty and the count shows the expected text.
		for (int i = 0; i < 400 && (city.getText().length() == 0 || !"410道".contentEquals(questions.getText())); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals("student2", ((TextView) person.findViewById(R.id.tv_student_nickname)).getText().toString());
		assertEquals("Hangzhou", city.getText().toString());
		assertEquals("410道", questions.getText().toString());
		NearbyUserActivityTest.draw(person);
	}

	@Test
	public void pickingAnotherSubjectEmptiesTheListAndItStillLaysOut() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a user of their own, whose subjects no other test reads
		UserSession.setUid("600001");
		Subject major = new Subject();
		major.setSubjectCode("10");
		major.setSubjectName("Accounting Certificate");
		// Both subjects are saved as checked under major 10 for uid 600001, so the picker has at
		// least two entries to choose from.
		for (String[] s : new String[][] { { "101", "Basic Accounting" }, { "102", "Economic Law" } }) {
			Topic subject = new Topic();
			subject.setTopicId(s[0]);
			subject.setTopicName(s[1]);
			subject.setChecked(true);
			CourseDao.saveUserSubject(major, subject, "600001");
		}
		AppPreferences.getInstance().setCareSubjectId("101");
		AppPreferences.getInstance().setCareSubjectName("Basic Accounting");
		GoodStudentActivity top = Robolectric.buildActivity(GoodStudentActivity.class).setup().get();
		ListView list = (ListView) top.findViewById(R.id.lv_good_student);
		// This loop waits for all three students before the subject changes. That way the later
		// empty result cannot come from a list that never loaded.
		for (int i = 0; i < 400 && students(list.getAdapter()) < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(3, students(list.getAdapter()));

		// the title opens the subject picker; the user picks Economic Law and taps the list before its reply
		top.findViewById(R.id.titlebarTextView).performClick();
		// Clicking the title starts the picker for a result. Its intent is taken here so the test
		// can answer it with receiveResult.
		Intent picker = shadowOf(top).getNextStartedActivity();
		// The picker answers with a position, not an id. The test finds that position by scanning
		// the checked entries for the one whose title is 102.
		List<Video> subjects = CourseDao.listCheckedVideos("600001");
		int position = 0;
		while (!"102".equals(subjects.get(position).getTitle())) {
			position++;
		}
		// The result code 1 with the position extra is delivered to the activity. The title must
		// switch to Economic Law at once, before any reply for that subject arrives.
		shadowOf(top).receiveResult(picker, 1, new Intent().putExtra("position", position));
		assertEquals("Economic Law", ((TextView) top.findViewById(R.id.titlebarTextView)).getText().toString());
		// A down event and then an up event, 50 ms apart, hit the child second from the bottom.
		// This taps the list while the new subject's reply is still pending.
		View row = list.getChildAt(list.getChildCount() - 2);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10, 0));
		NearbyUserActivityTest.draw(top);
		// The new subject's reply leaves no GoodStudent rows. Drawing the activity just before
		// checks that the emptied list still lays out.
		assertEquals(0, students(list.getAdapter()));
	}

	/**
	 * Counts only GoodStudent items among the rows. A null adapter counts as zero, so the wait
	 * loops can call this before the list has an adapter.
	 */
	private static int students(ListAdapter rows) {
		int n = 0;
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			n += rows.getItem(i) instanceof GoodStudent ? 1 : 0;
		}
		return n;
	}
}
