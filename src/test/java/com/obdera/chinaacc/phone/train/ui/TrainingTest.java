package com.obdera.chinaacc.phone.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.fragment.ChapterFragment;
import com.obdera.chinaacc.phone.course.fragment.TrainCenterFragment;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.ui.ChapterActivity;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A class's study materials and training questions (stubs/server/data/train.json), and a question done being saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class TrainingTest {

	@Test
	public void aClassListsItsMaterialsAndQuestionsAndAQuestionOpenedIsSaved() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		UserSession.setSubjectId("101");
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		// as the class list keeps the class: with questions and materials, so all three tabs are shown
		cware.setQueNum(40);
		cware.setDatNum(3);
		CourseCwareDao.saveCware("1101", cware, "1101");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		ExpandableListView materials = null;
		ExpandableListView questions = null;
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChapterFragment) {
				materials = (ExpandableListView) f.getView().findViewById(R.id.listview);
			} else if (f instanceof TrainCenterFragment) {
				questions = (ExpandableListView) f.getView().findViewById(R.id.listview);
			}
		}
		for (int i = 0; i < 200 && (materials.getExpandableListAdapter() == null || questions.getExpandableListAdapter() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		ExpandableListAdapter sections = materials.getExpandableListAdapter();
		assertEquals(2, sections.getGroupCount());
		assertEquals(2, sections.getChildrenCount(0));
		assertEquals("Cycle handout", ((QuestionItem) sections.getChild(0, 0)).getAnswer());
		ExpandableListAdapter papers = questions.getExpandableListAdapter();
		assertEquals(2, papers.getGroupCount());
		assertEquals(7101, ((QuestionDetail) papers.getChild(0, 0)).getExamId());

		// opening the first question shows it and saves it as done for the user
		int position = questions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		questions.performItemClick(null, position, 0);
		Intent opened = shadowOf(chapters).getNextStartedActivity();
		assertEquals("Which step opens the accounting cycle?", opened.getStringExtra("title"));
		assertTrue(opened.getStringExtra("url").startsWith("http://127.0.0.1/qz/question?"));
		Robolectric.buildActivity(TrainDetailActivity.class, opened).setup();
		String tag = TrainDetailActivity.class.getName();
		for (int i = 0; i < 200 && !reply(tag).contains("\"code\""); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(reply(tag), reply(tag).contains("\"code\":\"1\""));
	}

	private static String reply(String tag) {
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			logged.append(item.msg);
		}
		return logged.toString();
	}
}
