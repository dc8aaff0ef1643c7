/*
 * Checks the major picker against the local backend. The test starts the backend, initialises and
 * then closes the database helper, and builds the activity. It runs the main looper until the list
 * shows two majors, clicks the second one, and reads the result the activity set before finishing.
 * The result intent must carry a serialised Subject under "major", with its first topic filled in.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** The trial page's major picker lists the school's majors and hands the chosen one, with its subjects, back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MajorActivityTest {

	@Test
	public void choosingAMajorReturnsItWithItsSubjects() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		DbHelper.getInstance().close();
		MajorActivity picker = Robolectric.buildActivity(MajorActivity.class).setup().get();
		ListView majors = (ListView) picker.findViewById(R.id.lv_major_list);
		// The list fills after the backend replies, so each pass runs queued main-looper work and
		// then sleeps 25 ms. The loop stops once the adapter has two rows, or after 200 passes
		// (about 5 s of sleep); the assert below then reports the count it found.
		for (int i = 0; i < 200 && (majors.getAdapter() == null || majors.getAdapter().getCount() < 2); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(2, majors.getAdapter().getCount());

		// Position 1 with id 1 selects the second of the two majors.
		majors.performItemClick(null, 1, 1);
		ShadowActivity shadow = shadowOf(picker);
		// The picker must set its result and call finish inside the click handler, because no
		// looper idling happens between the click and these checks.
		assertTrue(picker.isFinishing());
		assertEquals(1227, shadow.getResultCode());
		Subject chosen = (Subject) shadow.getResultIntent().getSerializableExtra("major");
		assertEquals("Intermediate Accountant", chosen.getSubjectName());
		assertEquals("Financial Management", chosen.getTopics().get(0).getTopicName());
	}
}
