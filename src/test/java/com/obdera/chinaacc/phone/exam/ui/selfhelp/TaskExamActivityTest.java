/*
 * Runs TaskExamActivity in two modes against the local backend: a self practice that practice()
 * opens with cmd 5, two questions and a one-minute limit, and chapter homework that homework()
 * opens by cwareID and partID. The practice tests move the count-down by advancing the main
 * looper's clock with idleFor. The homework test checks that saveProgress keeps each chapter's
 * choices apart.
 */
package com.obdera.chinaacc.phone.exam.ui.selfhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.widget.ViewFlow;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A self practice against the backend's stand-in: its questions, its count-down. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class TaskExamActivityTest {

	@Test
	public void whenThePracticeTimeIsUpOneTimeoutDialogIsShown() throws Exception {
		practice();

		// the minute runs out, then five more seconds pass with the screen in front
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
		// 66 s covers the 60 s limit and the extra seconds; exactly one shown dialog means the
		// timeout fired once and was not repeated on the later ticks.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aLeftPracticeStopsItsTimer() throws Exception {
		ActivityController<TaskExamActivity> practice = practice();

		// After destroy plus 5 s of looper time, a next scheduled time of zero means no task is
		// left queued, so the count-down did not post another tick.
		practice.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void theSecondsSpentOnAQuestionCountForItWhenSwipingOn() throws Exception {
		TaskExamActivity exam = practice().get();

		// five seconds on the first question (7001), then on to the second (7002)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		((ViewFlow) exam.findViewById(R.id.viewflow)).setSelection(1);
		QuestionResult first = new QuestionResult();
		first.setQuestionId("7001");
		QuestionResult second = new QuestionResult();
		second.setQuestionId("7002");
		// The first question must carry at least the 5 s spent on it before the swipe; the second,
		// only just shown, has no quesTime key at all.
		JSONArray answers = new JSONObject(exam.buildQuizAnswersJson(new ArrayList<>(Arrays.asList(first, second))))
				.getJSONArray("quesAnswers");
		assertTrue(answers.getJSONObject(0).getInt("quesTime") >= 5);
		assertFalse(answers.getJSONObject(1).has("quesTime"));
	}

	@Test
	public void leavingOneChaptersHomeworkKeepsAnotherChaptersSavedProgress() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		DbHelper.init(app);
		UserSession.setUid("100002");
		UserSession.setSid("s-100002");
		// External storage is reported unmounted, so the saves below cannot reach the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		TaskExamActivity chapter2 = homework("2");
		TextView count = (TextView) chapter2.findViewById(R.id.countTextView);
		// Waits until the counter ends in /2, meaning the homework's two questions have loaded,
		// before an answer is chosen.
		for (int i = 0; i < 400 && !count.getText().toString().endsWith("/2"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// the first option of question 9201 chosen, then the homework left
		chapter2.optionSelections.put("9201", new ArrayList<>(Arrays.asList(0)));
		// optionSelections is filled directly, question 9201 to option index 0, and saveProgress
		// keeps it under chapter 2.
		chapter2.saveProgress();
		// another chapter's homework left as well
		homework("3").saveProgress();

		// A freshly opened chapter 2 homework must restore index 0 for 9201, which fails if
		// chapter 3's save replaced chapter 2's progress.
		assertEquals(Arrays.asList(0), homework("2").optionSelections.get("9201"));
	}

	/** A two-question self practice of one minute, its first question showing. */
	private static ActivityController<TaskExamActivity> practice() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		DbHelper.init(app);
		UserSession.setUid("100002");
		// questionTime 1 gives the one-minute limit and questionNum 2 the two questions that the
		// counter shows as 1/2.
		Intent intent = new Intent(app, TaskExamActivity.class).putExtra("cmd", 5).putExtra("pointIDs", "801")
				.putExtra("questionTypes", "1,2").putExtra("questionNum", "2").putExtra("questionTime", "1");
		ActivityController<TaskExamActivity> practice = Robolectric.buildActivity(TaskExamActivity.class, intent).setup();
		TextView count = (TextView) practice.get().findViewById(R.id.countTextView);
		// Up to 400 rounds of idle plus a 25 ms sleep while the questions load; the assertion
		// after the loop reports the counter's text if they never arrive.
		for (int i = 0; i < 400 && !"1/2".contentEquals(count.getText()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("1/2", count.getText().toString());
		return practice;
	}

	private static TaskExamActivity homework(String partId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskExamActivity.class).putExtra("cwareID", "8001")
				.putExtra("partID", partId).putExtra("partname", "Chapter " + partId);
		// Returned right after setup, without waiting, so a caller that needs the questions loaded
		// polls for them itself, as the chapter 2 case does.
		return Robolectric.buildActivity(TaskExamActivity.class, intent).setup().get();
	}
}
