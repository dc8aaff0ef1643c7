/*
 * Checks that giving PieChartView a second share list leaves the first list's size unchanged. The
 * second list is a copy holding the same two items, so a view that kept the first list and cleared
 * it when given a new one would shrink the caller's list.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdera.chinaacc.phone.course.report.data.WeightedItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PieChartViewTest {

	@Test
	public void aNewReportLeavesTheShareListItWasGivenBeforeWhole() {
		// as in a layout preview, which skips the paints (their colour is a hidden value here)
		PieChartView chart = new PieChartView(RuntimeEnvironment.getApplication()) {
			@Override
			public boolean isInEditMode() {
				return true;
			}
		};
		List<WeightedItem> first = new ArrayList<WeightedItem>();
		first.add(new WeightedItem("#ED545B", "Accounting", 60));
		first.add(new WeightedItem("#2F9FD8", "Tax", 40));
		chart.setUpView(first);
		// A new list object with the same items; after it is set, the first list must still hold 2
		// items.
		List<WeightedItem> next = new ArrayList<WeightedItem>(first);
		chart.setUpView(next);
		assertEquals(2, first.size());
	}
}
