/*
 * Checks the centre list of subject 101 and what tapping a centre opens. The test seeds the
 * fixture paper, clears the cache and signs in user 100002 as a buyer. It opens CenterActivity
 * with subjectID 101 and idles until the list has three rows. It checks the centre's title, taps
 * the centre and reads the PaperActivity intent that is started. The centre travels to the next
 * screen as a serialised PaperInfo under "center".
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The exam centres of a subject: listed from the exam server, a tapped centre opens its papers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class CenterActivityTest {

	@Test
	public void theSubjectsCentresAreListedAndATappedCentreOpensItsPapers() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		CacheUtils.init(app);
		// Emptying the cache means the list cannot come from what an earlier test cached.
		CacheUtils.clearAll();
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		// a student who bought the subject's course
		UserSession.setBought(true);
		CenterActivity activity = Robolectric.buildActivity(CenterActivity.class,
				new Intent(app, CenterActivity.class).putExtra("subjectID", "101")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.examCenterListView);
		// Up to 200 idle() passes, each 100 ms of looper time plus a 20 ms sleep, until all three
		// rows are present.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
			idle();
		}
		assertNotNull("no centres", list.getAdapter());
		// the pull header, the one centre of subject 101, the footer
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the centre, between the header and the footer; getView builds a fresh row
		// that is not attached to the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Accounting practice bank", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(PaperActivity.class.getName(), started.getComponent().getClassName());
		PaperInfo center = (PaperInfo) started.getSerializableExtra("center");
		// The centre id comes back in subjectName and the title in year, the same fields
		// PaperActivityTest fills when it builds a centre.
		assertEquals("301", center.getSubjectName());
		assertEquals("Accounting practice bank", center.getYear());
	}

	/**
	 * Runs the main-looper tasks due within the next 100 ms of looper time. It then sleeps 20 ms
	 * of real time so that background requests can post their replies.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
