/*
 * Checks that one wrong answer makes the round trip into a subject's error book. The test stores
 * the fixture paper, saves it locally and inserts a score record for user 100002 in subject 101.
 * It saves the wrong answer "AC" to question 7002 and uploads the offline errors through
 * PaperScoreSync. It then asks QuestionListLoader for the subject's errors until the main-looper
 * handler gets a reply whose arg1 is not 101. Last, it checks that reply and the error rows and
 * options that QuestionDao then holds locally.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.remote.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreSync;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.newexam.data.database.QuestionDao;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionContent;
import com.obdera.frame.account.UserPrefs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The error book of a subject: wrong answers sent to the server come back as the subject's error questions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class QuestionListLoaderTest {

	/**
	 * Copy of the handler's latest message, reset to null before each load. The handler sets it
	 * when the test idles the main looper.
	 */
	private Message reply;

	@Test
	public void wrongAnswersSentToTheServerComeBackInTheSubjectsErrorBook() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		// Sort carries paper id 401 and analysis carries view 4401, matching the fixture's paper.
		paper.setAnalysis("4401");
		ExamDbWriter.savePaper(paper, PaperFixture.CENTER);
		// The returned record id links the answer row below to this score of user 100002 on paper
		// 401 in subject 101.
		int record = ExamDao.insertPaperScore("5101", 3, "4401", "100002", 2f, 60, "Accounting", "Paper 1", 401, "101");
		QuestionResult wrong = new QuestionResult();
		wrong.setPaperScoreId(record);
		wrong.setQuestionId("7002");
		// Result 0 marks the answer wrong. "AC" against "ABD" contains a wrong letter, so it earns
		// 0.
		wrong.setResult(0);
		wrong.setUserAnswer("AC");
		wrong.setUserScore("0");
		ExamDao.saveQuestionResult(wrong);
		new PaperScoreSync(app).uploadOfflineErrors();

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept.
				reply = Message.obtain(msg);
			}
		};
		// the upload and the load are separate requests: load until the server has the error
		for (int i = 0; i < 20 && (reply == null || reply.arg1 == 101); i++) {
			reply = null;
			new QuestionListLoader(app, handler, 5).loadQuestions("by_subjectid_reques_all", null, null, "1", "50");
			for (int j = 0; j < 100 && reply == null; j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
		assertNotNull(reply);
		assertEquals(13, reply.what);
		assertEquals(0, reply.arg1);

		ArrayList<QuestionContent> ids = QuestionDao.loadErrorQuestionIdsBySubject("101", "100002");
		assertEquals(1, ids.size());
		// As the asserts read them, getType carries the question id, getSectionName the answer and
		// getChapterName the score, 3.
		assertEquals("7002", ids.get(0).getType());
		ExamPaper question = QuestionDao.loadErrorQuestion("7002", "100002");
		assertEquals("ABD", question.getSectionName());
		assertEquals(3f, question.getChapterName(), 0);
		// The fixture stores no options and clears qz_question_option, so these four rows were
		// written by the steps that ran after it.
		assertEquals(4, QuestionDao.loadOptions("7002").size());
	}
}
