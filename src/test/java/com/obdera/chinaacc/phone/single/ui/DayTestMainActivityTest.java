/*
 * A Robolectric test that opens the daily practice screen for a fresh user, stores one subject
 * with one checked topic through CourseDao, and then runs two more fetches after the first. Each
 * round shows the loading layer and waits until it is hidden, so the fetches never overlap. The
 * test ends by checking that the screen holds exactly one subject and shows no error view.
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.parser.CourseParser;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The daily practice's cards: with no subject stored, the subjects are fetched and then shown, once each, however often they are fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class DayTestMainActivityTest {

	@Test
	public void fetchedSubjectsShowOnce() throws Exception {
		BackendServer.ensureStarted();
		// The uid is made unique to this run from the nano clock, so no subject stored for another
		// user or run is found.
		UserSession.setUid("daymain-" + System.nanoTime());
		// as the app's start does (ModelApplication)
		ModuleManager.getInstance().registerModules(Arrays.<Module>asList(new CourseParser()));
		// setup() starts the screen's first fetch for the new uid.
		DayTestMainActivity activity = Robolectric.buildActivity(DayTestMainActivity.class).setup().get();
		// the subject the fetch stores (as a sign-in's exam list does)
		Subject major = new Subject();
		major.setSubjectCode("10");
		Topic topic = new Topic();
		topic.setTopicId("101");
		topic.setTopicName("Basic Accounting");
		topic.setCourseId("1101");
		topic.setChecked(true);
		// The subject (code 10, topic 101 of course 1101) is stored for the session uid before any
		// wait lets a fetch finish.
		CourseDao.saveUserSubject(major, topic, UserSession.getUid());
		waitForLoading(activity);
		// two later refreshes' fetches
		for (int n = 0; n < 2; n++) {
			// showLoading() makes the progress layer visible again, which is what waitForLoading
			// waits on.
			activity.showLoading();
			activity.fetchSubjects();
			waitForLoading(activity);
		}
		// There are three fetches in all, yet only one subject, so a repeated fetch must not add a
		// second copy.
		assertEquals(1, activity.subjects.size());
		assertEquals(View.GONE, activity.findViewById(R.id.load_err).getVisibility());
	}

	private static void waitForLoading(DayTestMainActivity activity) throws InterruptedException {
		// The method returns once layerProgress is not visible, or after 400 rounds. It asserts
		// nothing itself, so the checks after it catch a timeout.
		for (int i = 0; i < 400 && activity.findViewById(R.id.layerProgress).getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
