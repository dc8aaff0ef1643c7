package com.obdera.chinaacc.phone.exam.newexam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ZhuGuanUserAnswer;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Submitting a practice paper: grading, the local score record and the error book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamUtilsTest {

	@Test
	public void aSubmittedPaperIsGradedSavedAndItsWrongAnswersGoToTheErrorBook() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		ExamDbReader.insertDoneTimes(401, 301);
		QuestionDetail paper = new QuestionDetail();
		paper.setSort(401);
		paper.setAnalysis("4401");
		paper.setSource("Paper 1");
		paper.setWordCount(11);
		PaperInfo center = new PaperInfo();
		center.setSubjectName(PaperFixture.CENTER);
		center.setStatus("5101");
		center.setYear("Accounting");
		HashMap<String, QuestionAnswer> answers = new HashMap<String, QuestionAnswer>();
		answers.put("7001", new QuestionAnswer("7001", "B", "B", false));
		answers.put("7002", new QuestionAnswer("7002", "ABD", "AC", false));
		ZhuGuanUserAnswer essay = new ZhuGuanUserAnswer();
		essay.setUserAnswer("Costs follow revenue");
		essay.setScore(3f);
		essay.setSubmitted(true);
		answers.put("7004", essay);

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ExamUtils.saveAnswersInBackground(paper, center, 0, answers, 95, app);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(10000);
				assertFalse("the save did not finish", thread.isAlive());
			}
		}

		int recordId = Integer.parseInt(single("select max(_id) from qz_member_paper_score"));
		assertEquals(5f, Float.parseFloat(single("select totalScore from qz_member_paper_score where _id = " + recordId)), 0);
		assertEquals("401", single("select paperid from qz_member_paper_score where _id = " + recordId));
		HashMap<String, QuestionResult> results = new HashMap<String, QuestionResult>();
		for (QuestionResult result : ExamDao.getQuestionResults(recordId)) {
			results.put(result.getQuestionId(), result);
		}
		assertEquals(3, results.size());
		assertEquals(1, results.get("7001").getResult());
		assertEquals(0, results.get("7002").getResult());
		assertEquals("AC", results.get("7002").getUserAnswer());
		assertEquals(2, results.get("7004").getResult());
		assertEquals(3f, Float.parseFloat(results.get("7004").getUserScore()), 0);
		assertEquals("7002", single("select group_concat(questionID) from qz_member_question_error"));
		assertEquals("AC", single("select userAnswer from qz_member_question_error where questionID = 7002"));
		assertEquals("3", single("select count(*) from qz_member_done_question where paperViewID = 4401"));
		assertEquals(1, ExamDbReader.queryDoneTimes(301, 401));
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
