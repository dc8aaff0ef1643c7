/*
 * Checks that DayTestCardAdapter rebinds a recycled card completely. The adapter builds one
 * cover-flow card per subject from two parallel lists: the subjects, and the exam papers set
 * through setQuestions. Here the card drawn for the first subject, whose paper has a last score,
 * is handed back for the second subject, whose paper is only marked as started. That card must
 * then show the no-question text and hide the go-to-test view, and keep nothing of the first
 * subject's state.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The daily test's cards (DayTestMainActivity), one per subject. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class DayTestCardAdapterTest {

	@Test
	public void aReusedCardShowsItsOwnSubjectsState() {
		List<CategoryItem> subjects = new ArrayList<CategoryItem>();
		for (String name : new String[] { "Basic Accounting", "Economic Law" }) {
			CategoryItem item = new CategoryItem();
			item.setName(name);
			subjects.add(item);
		}
		ExamPaper paper = new ExamPaper();
		paper.setLastScore("37.5%");
		// the second subject's paper is not loaded yet (the screen's placeholder)
		ExamPaper placeholder = new ExamPaper();
		placeholder.setStarted(true);
		DayTestCardAdapter adapter = new DayTestCardAdapter(RuntimeEnvironment.getApplication(), subjects, "2026-12-15");
		adapter.setQuestions(new ArrayList<ExamPaper>(Arrays.asList(paper, placeholder)));

		// Position 1 is first drawn fresh. The test then passes the first card back as convertView
		// for the same position, as the cover flow recycles views. The assertions fail if anything
		// set for position 0 is left on the card.
		View first = adapter.getCoverFlowItem(0, null, null);
		adapter.getCoverFlowItem(1, null, null);
		// the cover flow hands the first card back for the second subject
		View reused = adapter.getCoverFlowItem(1, first, null);
		TextView noQuestion = (TextView) reused.findViewById(R.id.tv_no_question);
		assertEquals(View.VISIBLE, noQuestion.getVisibility());
		assertEquals("没有题目信息", noQuestion.getText().toString());
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.tv_daytest_gotest).getVisibility());
	}
}
