/*
 * Builds an XListView with three rows, both pulls enabled and a listener that counts onRefresh and
 * onLoadMore calls, then drives it with synthetic touch drags. Every drag step and every layout()
 * advances the main looper by 500 ms, so header and footer animations finish before any state is
 * read. Header and footer parts are looked up by resource id, and their progress visibility, time
 * text and height show the refreshing and loading states.
 */
package com.obdera.frame.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdera.AppResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Pull-down refresh and pull-up load-more of XListView, and their stops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {
	private Activity activity;
	private XListView list;
	/**
	 * These counters are bumped by the listener. JUnit makes a new instance for each test, so both
	 * start at 0.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setLoadListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		}, "XListViewTest");
		activity.setContentView(list, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Lets the first layout pass finish so the list has a size before any drag.
		layout();
	}

	@Test
	public void pullsCallTheListenerAndTheStopsEndThem() {
		// A 300 px downward drag from the top pulls the header far enough to ask for exactly one
		// refresh.
		drag(300);
		assertEquals(1, refreshes);
		assertEquals(View.VISIBLE, headerProgress().getVisibility());
		// While refreshing, another pull asks for nothing.
		drag(300);
		assertEquals(1, refreshes);
		list.stopRefresh();
		assertEquals(View.INVISIBLE, headerProgress().getVisibility());
		assertEquals(activity.getString(AppResources.Strings.xlistview_updated_just_now),
				headerTime().getText().toString());
		// After stopRefresh, a new pull is accepted again, so the count moves to 2.
		drag(300);
		assertEquals(2, refreshes);
		list.stopRefresh();

		// A negative dy drags upward, which pulls the footer for load-more instead of the header.
		drag(-300);
		assertEquals(1, loads);
		assertEquals(View.VISIBLE, footerProgress().getVisibility());
		drag(-300);
		assertEquals(1, loads);
		list.stopLoadMore();
		assertEquals(View.INVISIBLE, footerProgress().getVisibility());
		drag(-300);
		assertEquals(2, loads);
	}

	@Test
	public void aSecondFooterClickWhileLoadingAsksForNothing() {
		View footer = footerProgress();
		// The footer's progress bar sits inside the footer's view tree. Walking up the parents
		// reaches the XListViewFooter itself, which is the view that gets clicked.
		while (!(footer instanceof XListViewFooter)) {
			footer = (View) footer.getParent();
		}
		// Two clicks with no stopLoadMore between them must produce a single onLoadMore.
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads);
	}

	@Test
	public void startRefreshShowsTheHeaderWithoutAskingTheListener() {
		assertEquals(activity.getString(AppResources.Strings.xlistview_not_updated_yet),
				headerTime().getText().toString());
		list.startRefresh();
		// startRefresh only takes effect on screen after the looper runs. The listener is not
		// called, and the header gets a height greater than 0.
		layout();
		assertEquals(0, refreshes);
		assertEquals(View.VISIBLE, headerProgress().getVisibility());
		assertTrue(headerHeight() > 0);
		list.stopRefresh();
		layout();
		// A height of 0 means that stopRefresh fully collapsed the header again.
		assertEquals(0, headerHeight());
		assertEquals(0, refreshes);
	}

	/** A finger down, moved by dy (down is positive) in steps with layouts between, then up. */
	private void drag(int dy) {
		// All events share the down time t, and their event times step by 10 ms up to t + 40 for
		// the release.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int step = 1; step <= 3; step++) {
			// The three moves reach one third, two thirds and all of dy. For dy 300 the y values
			// are 110, 210 and 310 from a start at 10; for dy -300 they are -90, -190 and -290.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
					50, 10 + dy * step / 3, 0));
			layout();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
		// Let the header and footer slide back.
		layout();
	}

	private void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private int headerHeight() {
		// The height is read from the content's parent, the container that grows and shrinks as
		// the header opens and collapses.
		return ((View) list.findViewById(AppResources.Id.xlistview_header_content).getParent())
				.getHeight();
	}

	private View headerProgress() {
		return list.findViewById(AppResources.Id.xlistview_header_progressbar);
	}

	private TextView headerTime() {
		return (TextView) list.findViewById(AppResources.Id.xlistview_header_time);
	}

	private View footerProgress() {
		return list.findViewById(AppResources.Id.xlistview_footer_progressbar);
	}
}
