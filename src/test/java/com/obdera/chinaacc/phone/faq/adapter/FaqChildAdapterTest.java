/*
 * Builds a FaqChildAdapter over two questions, inflates the row at position 1 and clicks its
 * continue-ask view, then checks that the listener set on the adapter was called with group
 * position 1.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The continue-ask entry on a question list's last row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class FaqChildAdapterTest {

	@Test
	public void tappingContinueAskOnTheLastRowReachesTheListener() {
		List<FaqQuestion> questions = new ArrayList<FaqQuestion>();
		for (int i = 0; i < 2; i++) {
			FaqQuestion question = new FaqQuestion();
			question.setContent("Why?");
			questions.add(question);
		}
		FaqChildAdapter adapter = new FaqChildAdapter(RuntimeEnvironment.getApplication(), questions, false, true);
		// A one-element array lets the lambda write its result, and the starting -1 shows whether
		// the listener was ever called.
		final int[] asked = { -1 };
		adapter.setContinueAskListener((view, groupPosition, childPosition) -> asked[0] = groupPosition);
		// Position 1 is the second of the two rows, so it is the last row, and the returned view
		// holds the continue-ask control.
		View row = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		row.findViewById(R.id.faq_mian_child_continue_ask).performClick();
		// The row position passed to getView reaches the listener as its groupPosition, so 1 is
		// expected here, not the -1 sentinel.
		assertEquals(1, asked[0]);
	}
}
