package com.obdera.chinaacc.phone.exam.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Grading an answer against the question as the downloaded paper stored it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamDaoTest {

	@Before
	public void storePaper() throws Exception {
		PaperFixture.storePaper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void anObjectiveAnswerIsGradedAgainstTheStoredAnswerAndScored() {
		QuestionResult right = ExamDao.checkAnswerFromDb("7001", "B");
		assertEquals(1, right.getResult());
		assertEquals(2f, Float.parseFloat(right.getUserScore()), 0);

		QuestionResult wrong = ExamDao.checkAnswerFromDb("7001", "C");
		assertEquals(0, wrong.getResult());
		assertEquals(0f, Float.parseFloat(wrong.getUserScore()), 0);
	}

	@Test
	public void aPartialMultipleChoiceAnswerEarnsTheSplitScorePerRightLetter() {
		QuestionResult partial = ExamDao.checkAnswerFromDb("7002", "AB");
		assertEquals(0, partial.getResult());
		assertEquals(2f, Float.parseFloat(partial.getUserScore()), 0);
		// a wrong letter earns nothing; the split score never passes the full score
		assertEquals(0f, ExamDao.calcScore(2, "ABD", "AC", 3, 1), 0);
		assertEquals(2f, ExamDao.calcScore(2, "ABCD", "ABC", 2, 1), 0);
		// without a split score a wrong answer gets the split score itself (a penalty when negative)
		assertEquals(-0.5f, ExamDao.calcScore(2, "ABD", "AB", 3, -0.5f), 0);
		assertEquals(-0.5f, ExamDao.calcScore(3, "A", "B", 1, -0.5f), 0);
	}
}
