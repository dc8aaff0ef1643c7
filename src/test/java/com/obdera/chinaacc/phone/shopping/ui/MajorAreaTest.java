/*
 * Robolectric tests for the majors-by-area screens. One opens the area list for a named major,
 * waits for the fetched entries and checks the subject-and-course screen that a click starts. The
 * other recreates the area screen and expects a single fragment. The first polls the main looper
 * in 50 ms steps, up to 400 rounds, until the list fills.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The store by area lists the majors from the server by their pinyin letter; picking one opens its subjects and courses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MajorAreaTest {

	@Test
	public void aPickedAreaOpensItsSubjectsAndCourses() throws Exception {
		BackendServer.ensureStarted();
		MajorAreaListActivity areas = Robolectric.buildActivity(MajorAreaListActivity.class,
				new Intent().putExtra("Major_Name", "Accounting")).setup().get();
		ListView list = (ListView) areas.findViewById(android.R.id.list);
		// Here the adapter is already set after setup, so only its count is polled; two rows means
		// no header or footer wraps this list.
		for (int i = 0; i < 400 && list.getAdapter().getCount() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(2, list.getAdapter().getCount());
		// Rows are GsonMajorAreaItem objects, read straight from the adapter.
		assertEquals("Accounting Certificate", ((GsonMajorAreaItem) list.getAdapter().getItem(0)).courseEduName);

		// Clicking row 1 with id 1 starts ChooseSubjectAndCourseActivity with that row's major id,
		// 20.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent courses = shadowOf(areas).getNextStartedActivity();
		assertEquals(ChooseSubjectAndCourseActivity.class.getName(), courses.getComponent().getClassName());
		assertEquals(20, courses.getIntExtra("Major_Id", -1));
	}

	@Test
	public void aRecreatedAreaScreenShowsOneList() {
		BackendServer.ensureStarted();
		// This screen takes MajorId as a string, plus MajorName; these are other keys than the
		// list screen above uses.
		ChooseAreaMajorActivity areas = Robolectric.buildActivity(ChooseAreaMajorActivity.class,
				new Intent().putExtra("MajorId", "0").putExtra("MajorName", "Accounting")).setup().recreate().get();
		// idle() runs what the recreation posted, without advancing the clock, before the
		// fragments are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, areas.getSupportFragmentManager().getFragments().size());
	}
}
