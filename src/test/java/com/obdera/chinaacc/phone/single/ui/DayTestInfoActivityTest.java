/*
 * Tests the daily practice against the backend server for a user created fresh on each run. The
 * first test fetches today's question with QuestionRequest, opens DayTestInfoActivity with it and
 * clicks each option whose analysis text appears in the section name. It then submits, waits for
 * the success toast and checks that a calendar request for today reports the day. The second test
 * checks that ExamOptionAdapter builds the view for an option containing a picture before the
 * picture server is asked for it.
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.HeldPictureServer;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.CalendarRecordRequest;
import com.obdera.chinaacc.phone.single.adapter.ExamOptionAdapter;
import com.obdera.chinaacc.phone.single.model.Subject;
import com.obdera.chinaacc.phone.single.request.QuestionRequest;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The daily practice: today's question loads, the right answer is saved and the calendar marks the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class DayTestInfoActivityTest {

	/**
	 * Errors are ignored, so a failed request leaves its result slot null and the test then fails
	 * on that null after the wait loop.
	 */
	private static final Response.ErrorListener NO_ERROR = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	@Test
	public void todaysQuestionIsAnsweredAndMarked() throws Exception {
		BackendServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		// A new uid on each run means the server holds no earlier answer for this user today.
		String uid = "day-" + System.nanoTime();
		UserSession.setUid(uid);
		UserSession.setLoggedIn(true);
		// DateUtil's format of today is both the request parameter and the name the calendar entry
		// must carry.
		String today = DateUtil.formatDate(new Date());

		// what DayTestMainActivity loads for the subject's card
		final ExamPaper[] question = new ExamPaper[1];
		BaseApplication.getInstance().addRequest(new QuestionRequest(new FaqRequest().buildQuestionsAndOptionsUrl(app, "101", today, uid),
				NO_ERROR, new Response.Listener<ExamPaper>() {
					@Override
					public void onResponse(ExamPaper paper) {
						question[0] = paper;
					}
				}, app));
		for (int i = 0; i < 400 && question[0] == null; i++) {
			idle();
		}
		// Set before the paper goes into the intent, so the activity receives today's date with
		// the question.
		question[0].setPaperType(today);

		DayTestInfoActivity activity = Robolectric.buildActivity(DayTestInfoActivity.class,
				new Intent(app, DayTestInfoActivity.class).putExtra("question", question[0])).setup().get();
		ListView options = activity.findViewById(R.id.lv_ques_body);
		// Every option whose analysis appears in the section name is clicked, so a question with
		// several right options has all of them chosen.
		String right = question[0].getSectionName();
		for (int i = 0; i < question[0].getAnswerItems().size(); i++) {
			if (right.contains(question[0].getAnswerItems().get(i).getAnalysis())) {
				// Option i is clicked at list position i + 1, one row below its index in the
				// answer items.
				options.performItemClick(null, i + 1, i + 1);
			}
		}
		activity.findViewById(R.id.tv_question_submit).performClick();
		// Waits until the latest toast is the success text, up to 400 idle rounds.
		for (int i = 0; i < 400 && !"提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// what DayTestCalendarActivity asks for the month
		final List<?>[] days = new List<?>[1];
		// Today is both the start and the end of the range, so only one day can come back.
		BaseApplication.getInstance().addRequest(new CalendarRecordRequest(new FaqRequest().buildCalendarInfoUrl(app, "101", uid, today, today),
				NO_ERROR, new Response.Listener<List<Subject>>() {
					@Override
					public void onResponse(List<Subject> result) {
						days[0] = result;
					}
				}, app));
		for (int i = 0; i < 400 && days[0] == null; i++) {
			idle();
		}
		// Exactly one entry, named by today's date, with "1" in its url field after the right
		// answer was submitted.
		assertEquals(1, days[0].size());
		Subject day = (Subject) days[0].get(0);
		assertEquals(today, day.getName());
		assertEquals("1", day.getUrl());
	}

	@Test
	public void anOptionWithAPictureShowsWithoutWaitingForThePicture() throws Exception {
		// The server holds its picture back and records whether it was asked only after the option
		// had been shown.
		HeldPictureServer pictures = new HeldPictureServer();
		List<AnswerItem> options = new ArrayList<AnswerItem>();
		// The second option's text is the server's image tag, so it is the one that needs a
		// picture.
		for (String text : new String[] { "debit", pictures.imageTag() }) {
			AnswerItem option = new AnswerItem();
			option.setAnswer(text);
			options.add(option);
		}
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Position 1 is the picture option; getView must return its view without waiting for the
		// held picture.
		new ExamOptionAdapter(options, screen, new ExamPaper()).getView(1, null, new ListView(screen));
		assertTrue("the option waited for its picture", pictures.askedAfterShown());
	}

	/**
	 * Advances the main looper 50 ms of virtual time and then sleeps 10 ms of real time so
	 * background replies can post back.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
