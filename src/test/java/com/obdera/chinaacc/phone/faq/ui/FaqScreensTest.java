package com.obdera.chinaacc.phone.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Q&A screens against the backend's stand-in, as student1 (uid 100001). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class, qualifiers = "w360dp-h640dp")
public class FaqScreensTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		BaseApplication.appContext = app;
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		DbHelper.init(app);
		DbHelper.getInstance().close();
		UserSession.setUid("100001");
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
	}

	@After
	public void cancelRequests() {
		BaseApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	@Test
	public void anEssenceQuestionsOriginalShowsItsAnswerAndAnalysis() throws Exception {
		// the essence list's 查看原题 opens the exam question 7001 (stubs/server/data/exam.json): answer B, and its analysis
		Intent intent = new Intent(app, EssenceLookUpQuesActivity.class);
		intent.putExtra("questionID", "7001");
		EssenceLookUpQuesActivity original = Robolectric.buildActivity(EssenceLookUpQuesActivity.class, intent).setup()
				.get();
		View root = original.getWindow().getDecorView();
		for (int i = 0; i < 200 && text(root, "Cash is an asset account.") == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertTrue(text(root, "Cash is an asset account.") != null);
		// the reply has no options, so the answer is shown as text
		assertEquals("正确答案:\nB", ((TextView) root.findViewById(R.id.tv_second_aw)).getText().toString());
	}

	@Test
	public void aQuestionWithoutATitleIsAskedOnFromItsDetail() {
		ChapterQuestion question = new ChapterQuestion();
		question.setTopicId("7001");
		Intent intent = new Intent(app, FaqNewInfoActivity.class);
		intent.putExtra("question", question);
		FaqNewInfoActivity detail = Robolectric.buildActivity(FaqNewInfoActivity.class, intent).setup().get();
		detail.findViewById(R.id.continuAsk).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(FaqAskPortraitActivity.class.getName(), ask.getComponent().getClassName());
	}

	@Test
	public void theEssenceScreenRebuiltAfterAChangeShowsOnePanel() throws Exception {
		Subject major = new Subject();
		major.setSubjectCode("10");
		major.setSubjectName("Accounting Certificate");
		Topic subject = new Topic();
		subject.setTopicId("101");
		subject.setTopicName("Basic Accounting");
		subject.setCourseId("1101");
		subject.setChecked(true);
		CourseDao.saveUserSubject(major, subject, "100001");
		Intent intent = new Intent(app, FaqEssenceNoChapterActivity.class);
		intent.putExtra("subjectId", "101");
		FaqEssenceNoChapterActivity essence = Robolectric.buildActivity(FaqEssenceNoChapterActivity.class, intent)
				.setup().get();
		ViewGroup pages = (ViewGroup) essence.findViewById(R.id.pageLayout);
		assertEquals(1, pages.getChildCount());

		// the subjects change (CareExamActivity tells so) and the screen builds its pages again
		app.getContentResolver().notifyChange(CareExamActivity.updateAllUri, null);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertEquals(1, pages.getChildCount());
	}

	/** The text view (shown or not) with the text; null if none. */
	private static View text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
