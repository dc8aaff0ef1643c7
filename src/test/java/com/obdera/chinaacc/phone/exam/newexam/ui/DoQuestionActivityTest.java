package com.obdera.chinaacc.phone.exam.newexam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.view.OptionItem;
import com.obdera.chinaacc.phone.exam.newexam.widget.FilterableViewPager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.account.CacheUtils;
import com.obdera.chinaacc.phone.exam.task.ExamPaperRepository;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Answering a practice paper: choose options, leave one question empty, submit, see the score; star a question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class DoQuestionActivityTest {

	@Test
	public void aPaperIsAnsweredSubmittedAndItsResultShown() throws Exception {
		DoQuestionActivity activity = open();
		FilterableViewPager pager = (FilterableViewPager) activity.findViewById(R.id.question_viewpager);
		for (int i = 0; i < 200 && (pager.getAdapter() == null || pager.getAdapter().getCount() == 0); i++) {
			idle();
		}
		assertNotNull("the questions did not load", pager.getAdapter());
		assertEquals(4, pager.getAdapter().getCount());

		// 7001 right, 7002 wrong (C is not in ABD), 7003 and 7004 left empty
		choose(activity, "B");
		pager.setCurrentItem(1);
		idle();
		choose(activity, "A");
		choose(activity, "C");
		pager.setCurrentItem(2);
		idle();

		activity.findViewById(R.id.tv_submit).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the grading and the local save run in the background
		for (int i = 0; i < 100 && single("select count(*) from qz_member_question_error").equals("0"); i++) {
			idle();
		}
		assertEquals("1", text(activity, R.id.rightTextView));
		assertEquals("1", text(activity, R.id.wrongTextView));
		assertEquals("2分", text(activity, R.id.scoreTextView));
		assertEquals("2/401", single("select totalScore||'/'||paperid from qz_member_paper_score"));
		assertEquals("7002", single("select group_concat(questionID) from qz_member_question_error"));

		// the mistakes with their analysis
		activity.findViewById(R.id.wrapper_mistake_analysis).performClick();
		for (int i = 0; i < 10; i++) {
			idle();
		}
		assertEquals(1, pager.getAdapter().getCount());
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
		String shown = texts(page, new StringBuilder()).toString();
		assertTrue(shown, shown.contains("Which are assets?") && shown.contains("ABD") && shown.contains("AC")
				&& shown.contains("Receivables, cash and stock are assets."));
	}

	@Test
	public void aStarredQuestionIsAFavouriteHereAndOnTheServer() throws Exception {
		UserSession.setBought(true);
		DoQuestionActivity activity = open();
		FilterableViewPager pager = (FilterableViewPager) activity.findViewById(R.id.question_viewpager);
		for (int i = 0; i < 200 && (pager.getAdapter() == null || pager.getAdapter().getCount() == 0); i++) {
			idle();
		}
		TextView star = (TextView) activity.findViewById(R.id.btn_collect);
		star.performClick();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertEquals("Unfavourite", star.getText().toString());
		// saved on this device, and synstatus 0: the server took it
		assertEquals("7001:0", single("select questionID||':'||synstatus from qz_member_fav_ques"));
	}

	/** Paper 401 of centre 301, downloaded as the paper list leaves it, opened for answering. */
	private static DoQuestionActivity open() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		CacheUtils.init(app);
		CacheUtils.clearAll();
		// the paper as the paper list leaves it: its parts and questions downloaded
		new ExamPaperRepository(app).loadPaperQuestions("4401", 401, PaperFixture.CENTER);
		new ExamApiParams(app).requestPaperParts("401");
		for (int i = 0; i < 100 && single("select count(*) from qz_paper_part").equals("0"); i++) {
			idle();
		}
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		paper.setAnalysis("4401");
		paper.setSource("Paper 1");
		PaperInfo center = new PaperInfo();
		center.setSubjectName(PaperFixture.CENTER);
		center.setStatus("5101");
		center.setYear("Accounting");
		Intent intent = new Intent(app, DoQuestionActivity.class).putExtra("cmd", 0).putExtra("paper", paper)
				.putExtra("center", center);
		return Robolectric.buildActivity(DoQuestionActivity.class, intent).setup().get();
	}

	private static String text(DoQuestionActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	/** Clicks the option with this letter on the page that shows. */
	private static void choose(DoQuestionActivity activity, String letter) throws InterruptedException {
		FilterableViewPager pager = (FilterableViewPager) activity.findViewById(R.id.question_viewpager);
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
		OptionItem found = null;
		for (OptionItem item : options(page, new java.util.ArrayList<OptionItem>())) {
			if (letter.equals(item.getOptionButtonText())) {
				found = item;
			}
		}
		assertNotNull("no option " + letter, found);
		found.performClick();
		idle();
	}

	private static java.util.ArrayList<OptionItem> options(View view, java.util.ArrayList<OptionItem> out) {
		if (view instanceof OptionItem) {
			out.add((OptionItem) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				options(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static String single(String sql) {
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, null);
		try {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
