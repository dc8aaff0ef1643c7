package com.obdera.chinaacc.phone.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import backend.BackendServer;
import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A paper score saved on the device goes to the server, and a device that pulls the scores gets it back the same. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class PaperScoreUploadTest {

	/** The frame application with the app's settings file. */
	public static class App extends BaseApplication {
		@Override
		protected void initNetwork() {
		}

		@Override
		protected void initConfig() {
			ConfigManager.getInstance().load(this, "@site7.example.properties");
		}
	}

	@Test
	public void anUploadedScoreReachesTheServerAndIsPulledBackTheSame() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100001");
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		paper.setAnalysis("4401");
		paper.setSource("Paper 1");
		ExamDbWriter.savePaper(paper, PaperFixture.CENTER);
		int localId = ExamDao.insertPaperScore("5101", 3, "4401", "100001", 5f, 95, "Accounting", "Paper 1", 401, "101");
		save(localId, "7001", 1, "B", "2.0");
		save(localId, "7002", 0, "AC", "0.0");
		save(localId, "7004", 2, "Costs follow revenue", "3.0");
		UploadManager.getInstance().registerResultCallback("qz", new ExamSyncResponseHandler());

		new PaperScoreSync(app).uploadUnsyncedPapers(localId);
		String serverId = waitFor("select synstatus from qz_member_paper_score where _id = " + localId);

		DbHelper.getInstance().execSQL("delete from qz_member_paper_score");
		DbHelper.getInstance().execSQL("delete from qz_member_paper_question");
		DbHelper.getInstance().execSQL("delete from qz_member_question_error");
		new PaperScoreSync(app).syncOnlinePaperScores();
		String pulledId = waitFor("select _id from qz_member_paper_score where synstatus = '" + serverId + "'");

		assertEquals(5f, Float.parseFloat(single("select totalScore from qz_member_paper_score where _id = " + pulledId)), 0);
		assertEquals("95", single("select spendTime from qz_member_paper_score where _id = " + pulledId));
		assertEquals("4401", single("select paperviewID from qz_member_paper_score where _id = " + pulledId));
		assertEquals("7001:B:2,7002:AC:0,7004:Costs follow revenue:3", single("select group_concat(questionID || ':' || "
				+ "userAnswer || ':' || cast(userScore as integer)) from (select * from qz_member_paper_question "
				+ "where paperScoreID = " + pulledId + " order by questionID)"));
		assertEquals("7002", single("select group_concat(questionID) from qz_member_question_error"));
	}

	private static void save(int recordId, String questionId, int result, String answer, String score) {
		QuestionResult r = new QuestionResult();
		r.setPaperScoreId(recordId);
		r.setQuestionId(questionId);
		r.setResult(result);
		r.setUserAnswer(answer);
		r.setUserScore(score);
		ExamDao.saveQuestionResult(r);
	}

	/** Runs the main looper (where Volley answers) until the query gives a value. */
	private static String waitFor(String sql) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String value = single(sql);
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		assertNotNull("nothing came back for " + sql, null);
		return null;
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
