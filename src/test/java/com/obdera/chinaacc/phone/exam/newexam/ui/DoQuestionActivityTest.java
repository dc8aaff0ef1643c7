package com.obdera.chinaacc.phone.exam.newexam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTest;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Answering a lesson's point test against the backend's stand-in: the result card adds up the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class DoQuestionActivityTest {

	@Test
	public void theResultScoreKeepsHalfPoints() throws Exception {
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
		activity.questionCallback.onSubmitAnswer(single, false);
		activity.questionCallback.onSubmitAnswer(multiple, false);
		assertEquals(3.5, activity.answerSheetCallback.getExamResult().getScore(), 0.001);
	}
}
