/*
 * Builds an EListView in a Robolectric activity, with a one-group expandable adapter and load-more
 * turned on. The test clicks the footer and checks that the load listener fires once. It also
 * checks that the footer's progress bar shows during the load and is hidden again by
 * onLoadComplete.
 */
package com.obdera.frame.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import com.obdera.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** EListView's footer, added with its expandable adapter, loads more on a click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EListViewTest {
	/**
	 * Counts onLoadMore calls. It is an instance field so the anonymous listener can change it.
	 */
	private int loads;

	@Test
	public void footerClickLoadsMoreUntilStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EListView list = new EListView(activity);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		groups.add(Collections.singletonMap("name", "group"));
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		// The one group has an empty child list, so the list has no child rows.
		children.add(new ArrayList<Map<String, String>>());
		list.setAdapter(new SimpleExpandableListAdapter(activity, groups,
				android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		list.setPullLoadEnable(true);
		list.setLoadListener(new EListView.LoadListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Runs pending main-looper work so that layout and any posted setup finish before the
		// footer is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		// The clicked view sits two levels above the footer content id, and it is this outer view
		// that the click goes to.
		View footer = (View) list.findViewById(AppResources.Id.xlistview_footer_content)
				.getParent().getParent();
		footer.performClick();
		assertEquals(1, loads);
		// Right after the click, the bar is expected visible while the load is in progress.
		assertEquals(View.VISIBLE,
				list.findViewById(AppResources.Id.xlistview_footer_progressbar).getVisibility());
		// Ending the load hides the bar as INVISIBLE, not GONE, so the footer keeps its space.
		list.onLoadComplete();
		assertEquals(View.INVISIBLE,
				list.findViewById(AppResources.Id.xlistview_footer_progressbar).getVisibility());
	}
}
