/*
 * Drives DoQuestionActivity under Robolectric against the backend that BackendServer.ensureStarted
 * runs, calling the screen's callbacks directly instead of tapping views. The helpers work in a
 * fixed order: paperStored stores the fixture paper, clears CacheUtils and sets the uid and
 * subject. paperIntent then fetches the paper's parts into qz_paper_part before building the
 * launch intent. open builds the screen and polls the main looper through idle until the question
 * pager has an adapter or the screen finishes. clickYes presses the latest alert dialog, so it
 * must come after the action that raised that dialog.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTest;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.data.remote.questions.QuestionService;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.ui.StoreExamActivity;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Answering a lesson's point test against the backend's stand-in: the result card adds up the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class DoQuestionActivityTest {

	@Test
	public void theResultScoreKeepsHalfPoints() throws Exception {
		// Unlike the paper tests, this one does not call paperStored, so no paper is stored and no
		// cache is cleared; only the preferences, the uid and subject 101 are set.
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		PointTest test = new PointTest();
		test.setTestId("901");
		test.setOpenType("1");
		DoQuestionActivity activity = Robolectric.buildActivity(DoQuestionActivity.class, new Intent(app, DoQuestionActivity.class)
				.putExtra("cmd", DoQuestionActivity.POINT_TEST_QUESTIONS).putExtra("pointTest", test).putExtra("isMobileClass", "1"))
				.setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.question_viewpager);
		// Polls for up to 300 rounds, each moving the looper clock 100 ms and sleeping 20 ms of
		// real time so that a reply from another thread can be posted; the assertion after the
		// loop fails if the test never loaded.
		for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNotNull("the test did not load", pager.getAdapter());

		// two right answers, worth 1.5 and 2 points
		QuestionAnswer single = new QuestionAnswer("7001", "B", "B", false);
		single.setScore(1.5f);
		QuestionAnswer multiple = new QuestionAnswer("7002", "ABD", "ABD", false);
		multiple.setScore(2f);
		// Each submitted answer counts towards the result, and the sum must stay fractional: 1.5 +
		// 2 gives 3.5, which would read 3 if the half point were dropped on the way.
		activity.questionCallback.onSubmitAnswer(single, false);
		activity.questionCallback.onSubmitAnswer(multiple, false);
		assertEquals(3.5, activity.answerSheetCallback.getExamResult().getScore(), 0.001);
	}

	/** Taking one of a chapter's two favourites away, then leaving: the favourites screen refreshes its page. */
	@Test
	public void leavingAChapterWithFavouritesLeftRefreshesTheListPage() throws Exception {
		// Uses uid 100008, not the 100002 of the other paper tests, so the two favourites belong
		// to a user of their own.
		Application app = paperStored("100008");
		QuestionService.getInstance(app).addFavorite("7001", "5101", null);
		QuestionService.getInstance(app).addFavorite("7002", "5101", null);
		// Twenty idle rounds, 2 s of looper time, give any work posted by the two addFavorite
		// calls time to finish before the screen reads the favourites.
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// cmd 8 with quesTotalNum 2 matches the two favourites; shown is true, so the screen gets
		// the full setup lifecycle, not just create.
		DoQuestionActivity activity = open(new Intent(app, DoQuestionActivity.class).putExtra("cmd", 8)
				.putExtra("siteCourseID", "5101").putExtra("pointID", "801").putExtra("pointName", "Assets")
				.putExtra("class", StoreExamActivity.class).putExtra("quesTotalNum", "2"), true);
		assertNotNull("the favourites did not load", ((ViewPager) activity.findViewById(R.id.question_viewpager)).getAdapter());

		// Removing the favourite asks for confirmation, and leaving raises a second dialog; each
		// is accepted with clickYes, and the screen must then have set result code 365.
		activity.actionBarCallback.onCollectClicked();
		clickYes();
		activity.onBackPressed();
		clickYes();
		assertEquals(365, shadowOf(activity).getResultCode());
	}

	/** A paper not yet on the device: the first load finds no questions, the second load shows the four downloaded. */
	@Test
	public void aPaperNotYetDownloadedShowsItsQuestions() throws Exception {
		// Deleting every stored question row after the paper is stored leaves its parts but no
		// questions, so the four pages asserted below can only come from a download.
		Application app = paperStored("100002");
		DbHelper.getInstance().execSQL("delete from qz_paper_question");
		// Only created (shown is false), so the screen must not finish on its own when the first
		// load finds nothing.
		DoQuestionActivity activity = open(paperIntent(app, 0), false);
		assertFalse("the screen closed", activity.isFinishing());
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.question_viewpager)).getAdapter().getCount());
	}

	/** A paper with a submission limit whose count cannot be had: the loading dialog goes away with the message. */
	@Test
	public void aFailedSubmitCountTakesTheLoadingAway() throws Exception {
		Application app = paperStored("100002");
		DoQuestionActivity activity = open(paperIntent(app, 3), false);
		// the request builder is made again, over the settings of this test's application
		CourseApi.instance = null;
		// The Properties object comes from the ConfigManager singleton, so the changed path would
		// outlive this test; the finally block puts the original back even if an assertion fails.
		Properties settings = ConfigManager.getInstance().getProperties();
		String path = settings.getProperty("USER_PAPER_SUBMITCNT");
		// A path the backend does not serve makes the count request fail, which is the failure
		// this test needs.
		settings.setProperty("USER_PAPER_SUBMITCNT", "/member/noSuchCount");
		try {
			activity.titleBarCallback.onSubmitClicked();
			// The loading dialog must be up right after the click, so the assertNull at the end
			// shows that the failure took it away, not that it never showed.
			assertNotNull(DialogUtil.dialog);
			// Polls for up to 100 rounds until the failure toast is the latest toast.
			for (int i = 0; i < 100 && !"当前网络状况不佳".equals(ShadowToast.getTextOfLatestToast()); i++) {
				idle();
			}
		} finally {
			settings.setProperty("USER_PAPER_SUBMITCNT", path);
		}
		assertEquals("当前网络状况不佳", ShadowToast.getTextOfLatestToast());
		assertNull(DialogUtil.dialog);
	}

	/**
	 * Shared setup of the paper tests: clearAll empties whatever an earlier test left in
	 * CacheUtils, and the uid and subject 101 are set after UserPrefs is initialised.
	 */
	private static Application paperStored(String uid) throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		CacheUtils.init(app);
		CacheUtils.clearAll();
		AppPreferences.getInstance().setStringValue("extra-uid", uid);
		UserSession.setSubjectId("101");
		return app;
	}

	/** Paper 401 of centre 301 to answer, allowing that many submissions (0: no limit); its parts fetched as the paper list does. */
	private static Intent paperIntent(Application app, int submissions) throws InterruptedException {
		// The parts request completes in the background, so hasParts is polled for up to 100
		// rounds; if the parts never arrive, the intent is still built and the screen opens
		// without them.
		new ExamApiParams(app).requestPaperParts("401");
		for (int i = 0; i < 100 && !hasParts(); i++) {
			idle();
		}
		QuestionDetail paper = new QuestionDetail();
		// sort carries the paper id, analysis the view id and index the number of submissions
		// allowed, as paperIntent's comment and the cache test's paper helper also use them.
		paper.setSort(401);
		paper.setAnalysis("4401");
		paper.setIndex(submissions);
		PaperInfo center = new PaperInfo();
		center.setSubjectName(PaperFixture.CENTER);
		return new Intent(app, DoQuestionActivity.class).putExtra("cmd", 0).putExtra("paper", paper).putExtra("center", center);
	}

	/**
	 * Opens the screen and waits until its questions are bound or it closes. A paper's screen is only
	 * created: its question pages would load the questions with ExamDao.loadQuestion, whose hidden
	 * strings leave them empty (README, "Hidden strings").
	 */
	private static DoQuestionActivity open(Intent intent, boolean shown) throws InterruptedException {
		ActivityController<DoQuestionActivity> controller = Robolectric.buildActivity(DoQuestionActivity.class, intent);
		// Either the full lifecycle or create alone; the wait below also ends when the screen
		// finishes, so callers check isFinishing themselves.
		DoQuestionActivity activity = (shown ? controller.setup() : controller.create()).get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.question_viewpager);
		for (int i = 0; i < 300 && pager.getAdapter() == null && !activity.isFinishing(); i++) {
			idle();
		}
		return activity;
	}

	/**
	 * Counts the stored parts of paper 401; the cursor is closed in the finally block on every
	 * path.
	 */
	private static boolean hasParts() {
		Cursor cursor = DbHelper.getInstance().rawQuery("select count(*) from qz_paper_part where paperid = 401", null);
		try {
			// moveToFirst is false only when the query returns no row, and then the paper counts
			// as having no parts.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private static void clickYes() throws InterruptedException {
		// getLatestAlertDialog has nothing to return when no alert dialog has been shown, so the
		// call fails then; after the click, ten idle rounds let the click's effects run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 10; i++) {
			idle();
		}
	}

	private static void idle() throws InterruptedException {
		// One polling step: advances the main looper's clock 100 ms, running the tasks due, then
		// sleeps 20 ms of real time so that other threads can post their results before the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
