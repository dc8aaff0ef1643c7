/*
 * Checks that the error book and the favourites each show one knowledge point with its question,
 * and that tapping the point opens the answering screen. Both tests sign in through signIn, which
 * starts the backend, stores the fixture paper and sets the user and subject 101. The error test
 * saves and uploads a wrong answer to 7002, and the favourites test adds 7001 as a favourite. Each
 * test then idles, opens its page, and checks the first point's name and count, the header text
 * and the intent from a tap. Only the cmd value differs between the two pages.
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.obdera.chinaacc.phone.app.service.PaperScoreSync;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.newexam.data.remote.questions.QuestionService;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The error book and the favourites: per course, the knowledge points with their questions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class ErrorAndStoreExamTest {

	@Test
	public void aWrongAnswerShowsUnderItsPointInTheErrorBook() throws Exception {
		// Each test signs in as its own user, so the two tests never share a user's error or
		// favourite rows.
		Application app = signIn("100003");
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		paper.setAnalysis("4401");
		ExamDbWriter.savePaper(paper, PaperFixture.CENTER);
		// The returned id links the wrong answer below to this score record; answering "AC" to
		// "ABD" with result 0 records it as an error.
		int record = ExamDao.insertPaperScore("5101", 3, "4401", "100003", 2f, 60, "Accounting", "Paper 1", 401, "101");
		QuestionResult wrong = new QuestionResult();
		wrong.setPaperScoreId(record);
		wrong.setQuestionId("7002");
		wrong.setResult(0);
		wrong.setUserAnswer("AC");
		wrong.setUserScore("0");
		ExamDao.saveQuestionResult(wrong);
		new PaperScoreSync(app).uploadOfflineErrors();
		// Twenty idle() passes give the upload about 2.4 s, with no check that it finished. The
		// page below shows only what the server holds by then.
		for (int i = 0; i < 20; i++) {
			idle();
		}

		Activity activity = Robolectric.buildActivity(ErrorExamActivity.class).setup().get();
		assertEquals("Assets/1", firstPoint(activity));
		// The header string is built from the two counts shown: one error question under one
		// knowledge point.
		assertEquals("错题集：（错题1道；涉及知识点1个）", text(activity, R.id.tv_typeques_count));
		// The error book starts the answering screen with cmd 6; the favourites test below expects
		// 8.
		assertOpens(activity, 6);
	}

	@Test
	public void aFavouriteShowsUnderItsPointInTheFavourites() throws Exception {
		Application app = signIn("100004");
		// Marks question 7001 as a favourite under site course 5101; the third argument is null.
		QuestionService.getInstance(app).addFavorite("7001", "5101", null);
		for (int i = 0; i < 20; i++) {
			idle();
		}
		Activity activity = Robolectric.buildActivity(StoreExamActivity.class).setup().get();
		assertEquals("Assets/1", firstPoint(activity));
		assertEquals("收藏题：（1题；涉及知识点1个）", text(activity, R.id.tv_typeques_count));
		assertOpens(activity, 8);
	}

	/**
	 * Setup shared by both tests. The fixture reset also clears the local error and favourite
	 * tables, so only this test's own upload or favourite is counted.
	 */
	private static Application signIn(String uid) throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", uid);
		UserSession.setSubjectId("101");
		return app;
	}

	/** The first point of the page shown, as "name/count". */
	private static String firstPoint(Activity activity) throws InterruptedException {
		ListView list = null;
		// The activity is looked up again on every pass. The loop waits, up to 300 idle() passes,
		// for an adapter with more than two rows, meaning header and footer plus at least one
		// point.
		for (int i = 0; i < 300; i++) {
			list = (ListView) activity.findViewById(R.id.lv_point_ques);
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2) {
				break;
			}
			idle();
		}
		assertNotNull("no point list", list);
		// The list's adapter is wrapped for its header and footer; the inner adapter must hold
		// exactly one point.
		ListAdapter points = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, points.getCount());
		View row = points.getView(0, null, list);
		// For example, "Assets/1" is the point Assets with one question.
		return ((TextView) row.findViewById(R.id.tv_point_name)).getText() + "/"
				+ ((TextView) row.findViewById(R.id.tv_point_ques_count)).getText();
	}

	/** Tapping the point opens its questions for answering. */
	private static void assertOpens(Activity activity, int cmd) {
		ListView list = (ListView) activity.findViewById(R.id.lv_point_ques);
		// row 0 is the list's pull header
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(DoQuestionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(cmd, started.getIntExtra("cmd", -1));
		// The point id 801 and site course 5101 come from the data the page loaded. The fixture
		// stores no points, so they were not set up locally.
		assertEquals("801", started.getStringExtra("pointID"));
		assertEquals("5101", started.getStringExtra("siteCourseID"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main-looper tasks due within 100 ms of looper time, then sleeps 20 ms of real time
	 * so that request threads can reply.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
