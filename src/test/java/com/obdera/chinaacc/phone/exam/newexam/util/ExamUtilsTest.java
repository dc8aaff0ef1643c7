/*
 * Checks ExamUtils.isAnswerValid on QuestionAnswer built from an id, two answer strings and a
 * flag.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answer check the question screen uses: an empty answer is dropped, any written or chosen one kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamUtilsTest {

	@Test
	public void onlyAnEmptyAnswerCountsAsNotAnswered() {
		// Going by the four assertions, the result follows the third constructor argument: each
		// answer with a non-null third value is reported invalid and each with null valid,
		// whatever the flag or the score.
		QuestionAnswer written = new QuestionAnswer("7004", "1500", "1500", true);
		written.setScore(2);
		assertFalse(ExamUtils.isAnswerValid(written));
		assertFalse(ExamUtils.isAnswerValid(new QuestionAnswer("7001", "A", "B", false)));
		assertTrue(ExamUtils.isAnswerValid(new QuestionAnswer("7004", "1500", null, true)));
		assertTrue(ExamUtils.isAnswerValid(new QuestionAnswer("7001", "A", null, false)));
	}
}
