package com.obdera.chinaacc.phone.exam.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The scoring rule of a practice answer (ExamDao.calcScore, which the answering screen's calculateScore runs). */
public class ExamDaoTest {

	@Test
	public void aPartialMultipleChoiceAnswerEarnsTheSplitScorePerRightLetter() {
		// Two right letters of ABD at 1 point each: 2 of 3.
		assertEquals(2f, ExamDao.calcScore(2, "ABD", "AB", 3, 1), 0);
		// a wrong letter earns nothing; the split score never passes the full score
		assertEquals(0f, ExamDao.calcScore(2, "ABD", "AC", 3, 1), 0);
		// Three right letters at 1 each make 3, capped at the full score of 2.
		assertEquals(2f, ExamDao.calcScore(2, "ABCD", "ABC", 2, 1), 0);
		// without a split score a wrong answer gets the split score itself (a penalty when negative)
		assertEquals(-0.5f, ExamDao.calcScore(2, "ABD", "AB", 3, -0.5f), 0);
		// A wrong single choice also gets the negative split score.
		assertEquals(-0.5f, ExamDao.calcScore(3, "A", "B", 1, -0.5f), 0);
	}
}
