/*
 * Two Robolectric checks of the views that draw a question: an option panel bound with an empty
 * list of answer items ends with no child views, and a content view that first got markup and then
 * plain text shows that plain text exactly in its question text view.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The views that draw a question on the answering screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionViewsTest {

	@Test
	public void aQuestionWithoutOptionsGetsAnEmptyPanel() {
		OptionPanel panel = OptionPanel.createPanel(RuntimeEnvironment.getApplication(), 1);

		panel.bindOptions(new ArrayList<AnswerItem>(), "A", "", "B", false);

		assertEquals(0, panel.getChildCount());
	}

	@Test
	public void plainTextAfterMarkupIsShownAsText() {
		CommonContentView view = new CommonContentView(RuntimeEnvironment.getApplication());
		// Markup is set first, so the next call runs on a view that has already shown markup.
		view.setContent("<p>Which are assets?</p>");

		view.setContent("Receivables, cash and stock are assets.");

		// The text is read back from the view's own question text view, so the check is on what
		// the user sees.
		assertEquals("Receivables, cash and stock are assets.",
				((TextView) view.findViewById(R.id.tv_question_content)).getText().toString());
	}
}
