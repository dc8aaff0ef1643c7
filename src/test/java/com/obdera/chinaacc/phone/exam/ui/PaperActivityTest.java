/*
 * Checks a centre's paper list and what tapping a paper opens. open() seeds the fixture paper,
 * clears the cache and signs in user 100002 as a non-buyer. It builds a PaperInfo centre and
 * starts PaperActivity with that centre. paperRow waits for the list's adapter, checks that it
 * holds one paper and builds that paper's row. The test checks the title, clicks the row's title
 * area, and idles until the activity starts DoQuestionActivity with paper 401 and cmd 0.
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A centre's papers: the list comes from the exam server, a tapped paper opens for answering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class PaperActivityTest {

	@Test
	public void theCentresPapersAreListedAndATappedPaperOpens() throws Exception {
		PaperActivity activity = open();
		View row = paperRow(activity);
		assertEquals("Accounting basics, paper 1", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());

		// The click goes to title_layout inside the row, not through the list. The paper may open
		// only after more work, so the loop polls up to 100 idle() passes for a started intent.
		row.findViewById(R.id.title_layout).performClick();
		Intent started = null;
		for (int i = 0; i < 100 && (started = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			idle();
		}
		assertNotNull("the paper did not open", started);
		assertEquals(DoQuestionActivity.class.getName(), started.getComponent().getClassName());
		// A paper opened from this list uses cmd 0. The error book uses 6 and the favourites use
		// 8.
		assertEquals(0, started.getIntExtra("cmd", -1));
		// The paper's sort holds its id, 401.
		assertEquals(401, ((QuestionDetail) started.getSerializableExtra("paper")).getSort());
	}

	private static PaperActivity open() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		CacheUtils.init(app);
		// Emptying the cache means the paper list comes from the exam server and not from a cached
		// copy.
		CacheUtils.clearAll();
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		// a student who has not bought the course: the first paper is free
		UserSession.setBought(false);
		// The centre is built with the fields CenterActivityTest reads from its intent: the centre
		// id in subjectName and the title in year, with status set to 5101.
		PaperInfo center = new PaperInfo();
		center.setSubjectName(PaperFixture.CENTER);
		center.setStatus("5101");
		center.setYear("Accounting practice bank");
		return Robolectric.buildActivity(PaperActivity.class,
				new Intent(app, PaperActivity.class).putExtra("center", center)).setup().get();
	}

	private static View paperRow(PaperActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.examPaperListView);
		// The loop waits only for an adapter, not for rows. So the count check below assumes the
		// paper has already loaded by the time the adapter is set.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			idle();
		}
		assertNotNull("no papers", list.getAdapter());
		// Unwrapping drops the header and footer, so a count of 1 means exactly one paper.
		ListAdapter papers = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, papers.getCount());
		return papers.getView(0, null, list);
	}

	/**
	 * Runs the main-looper tasks due within 100 ms of looper time, then sleeps 20 ms of real time
	 * for the background request.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
