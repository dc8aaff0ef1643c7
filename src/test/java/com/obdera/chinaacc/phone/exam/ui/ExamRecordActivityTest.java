/*
 * Checks ExamRecordActivity's history list in two cases. The first test stores paper 4401 and a
 * score row and registers ExamSyncResponseHandler for "qz" upload results. It then uploads the
 * unsynced score to the local backend and polls until the row's synstatus is set, before opening
 * the screen and checking the center and paper names on the only record row. The second test
 * inserts two scores, removes the active network and expects both rows to be listed. Both tests
 * advance time with idle(), which moves the main looper's clock and sleeps so that background work
 * can post back. Both read the database through single().
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.ExamSyncResponseHandler;
import com.obdera.chinaacc.phone.app.service.PaperScoreSync;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The exam history: a paper whose score reached the server is listed under "done". */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class ExamRecordActivityTest {

	@Test
	public void aSubmittedPaperIsListedInTheHistory() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		// The uid "100005" is the same one passed to insertPaperScore below, so the session and
		// the score rows agree.
		AppPreferences.getInstance().setStringValue("extra-uid", "100005");
		UserSession.setSubjectId("101");
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		paper.setAnalysis("4401");
		paper.setSource("Paper 1");
		ExamDbWriter.savePaper(paper, PaperFixture.CENTER);
		// The returned local row id is what uploadUnsyncedPapers is given and what the polling
		// query selects by.
		int localId = ExamDao.insertPaperScore("5101", 3, "4401", "100005", 2f, 60, "Accounting practice bank",
				"Accounting basics, paper 1", 401, "101");
		// Registered before the upload starts, so no result can come back before a handler is in
		// place.
		UploadManager.getInstance().registerResultCallback("qz", new ExamSyncResponseHandler());
		new PaperScoreSync(app).uploadUnsyncedPapers(localId);
		// Polls up to 100 times, at most about 10 s of looper time plus 2 s of real sleep, until
		// synstatus is no longer null. The loop ends either way, and the screen checks below
		// decide the outcome.
		for (int i = 0; i < 100 && single("select synstatus from qz_member_paper_score where _id = " + localId) == null; i++) {
			idle();
		}

		// setup takes the activity through create, start and resume, and the list then fills
		// asynchronously.
		ExamRecordActivity activity = Robolectric.buildActivity(ExamRecordActivity.class).setup().get();
		ListView list = null;
		for (int i = 0; i < 200; i++) {
			list = (ListView) activity.findViewById(R.id.xlv_lists);
			// The wrapping adapter's count includes header and footer views, so a count above 2 is
			// taken to mean that records have been added.
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2) {
				break;
			}
			idle();
		}
		assertNotNull(list);
		// Unwrapping drops the header and footer views, so the count and the row index below refer
		// to records only.
		ListAdapter records = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, records.getCount());
		View row = records.getView(0, null, list);
		assertEquals("Accounting practice bank", ((TextView) row.findViewById(R.id.tv_center_name)).getText().toString());
		assertEquals("Accounting basics, paper 1", ((TextView) row.findViewById(R.id.tv_paper_name)).getText().toString());
	}

	@Test
	public void twoPapersNotYetUploadedAreBothListedOffline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100005");
		UserSession.setSubjectId("101");
		ExamDao.insertPaperScore("5101", 3, "4401", "100005", 2f, 60, "Accounting practice bank",
				"Accounting basics, paper 1", 401, "101");
		ExamDao.insertPaperScore("5101", 4, "4402", "100005", 3f, 90, "Accounting practice bank",
				"Accounting basics, paper 2", 402, "101");
		// With no active network the screen is checked offline. Both rows were inserted locally
		// and never uploaded.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ExamRecordActivity activity = Robolectric.buildActivity(ExamRecordActivity.class).setup().get();
		ListView list = null;
		// Only 50 rounds here, about 5 s of looper time and 1 s of real sleep, because no server
		// round trip is awaited first.
		for (int i = 0; i < 50; i++) {
			list = (ListView) activity.findViewById(R.id.xlv_lists);
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2) {
				break;
			}
			idle();
		}
		assertNotNull(list);
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	/**
	 * Advances the main looper's clock by 100 ms, running the tasks that come due. It then sleeps
	 * 20 ms of real time so worker threads can post results before the next round.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	/**
	 * Runs a query with no arguments and returns the first column of the first row, or null when
	 * there are no rows. A SQL NULL in that column also comes back as null, which is the state the
	 * sync poll waits to see end.
	 */
	private static String single(String sql) {
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, null);
		try {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
