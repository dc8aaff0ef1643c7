package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;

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
		// The database, the uid and the followed subject are set before setup(), which drives the
		// activity through onCreate, onStart and onResume.
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		AppPreferences.getInstance().setCareSubjectId("101");
		AppPreferences.getInstance().setCareSubjectName("Basic Accounting");
		GoodStudentActivity top = Robolectric.buildActivity(GoodStudentActivity.class).setup().get();
		ListView list = (ListView) top.findViewById(R.id.lv_good_student);
		// Polls only until two student rows show. The assertion below then expects three.
		for (int i = 0; i < 400 && students(list.getAdapter()) < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		ListAdapter rows = list.getAdapter();
		// The adapter can hold rows that are not GoodStudent, so only students are counted.
		assertEquals(3, students(rows));
		int first = 0;
		// Finds the first student row. The loop ends because three students were just found.
		while (!(rows.getItem(first) instanceof GoodStudent)) {
			first++;
		}
		// Ranking order puts student2 before student1.
		assertEquals("student2", ((GoodStudent) rows.getItem(first)).getUserName());
		assertEquals("student1", ((GoodStudent) rows.getItem(first + 1)).getUserName());

		// the first student's page: the city the ranking gives and the study numbers, once the backend has answered
		list.performItemClick(rows.getView(first, null, list), first, first);
		// The intent the click started is handed to the page so that it gets its extras.
		Intent page = shadowOf(top).getNextStartedActivity();
		NearUserInfoActivity person = Robolectric.buildActivity(NearUserInfoActivity.class, page).setup().get();
		NearbyUserActivityTest.draw(person);
		TextView city = (TextView) person.findViewById(R.id.tv_student_position);
		TextView questions = (TextView) person.findViewById(R.id.tv_total_questions);
		// contentEquals because getText() returns a CharSequence, which may not be a String. Both
		// fields must be filled before checking.
		for (int i = 0; i < 400 && (city.getText().length() == 0 || !"410道".contentEquals(questions.getText())); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals("student2", ((TextView) person.findViewById(R.id.tv_student_nickname)).getText().toString());
		assertEquals("Hangzhou", city.getText().toString());
		assertEquals("410道", questions.getText().toString());
		NearbyUserActivityTest.draw(person);
	}

	/**
	 * A null adapter counts as zero students, since the list may have none yet.
	 */
	private static int students(ListAdapter rows) {
		int n = 0;
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			n += rows.getItem(i) instanceof GoodStudent ? 1 : 0;
		}
		return n;
	}
}
