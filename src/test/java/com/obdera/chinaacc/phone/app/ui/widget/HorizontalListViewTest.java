/*
 * Drives a HorizontalListView inside a Robolectric activity with an adapter whose rows are all 100
 * pixels wide. Positions are checked through the children's left edges after layout, a tap, a long
 * drag and a shrink of the data. Each step is followed by idling the main looper, because layout,
 * scrolling and item clicks run from messages the view posts rather than inside the dispatch call.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HorizontalListView lays its rows side by side; a tap reaches the row's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewTest {
	/**
	 * Written only by the item click listener; -1 means no click has arrived yet.
	 */
	private int clicked = -1;

	@Test
	public void tapOnSecondRowReportsPositionOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView list = new HorizontalListView(activity);
		// Resource id 0 is never inflated, because getView is overridden to build each row itself;
		// the fixed 100-pixel width is what the position checks below rely on.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b", "c" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = new TextView(getContext());
				v.setText(getItem(position));
				v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				return v;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked = position;
			}
		});
		// 400 pixels wide, so all three 100-pixel rows fit side by side at 0, 100 and 200.
		activity.setContentView(list, new ViewGroup.LayoutParams(400, 80));
		shadowOf(Looper.getMainLooper()).idle();
		// The second row starts where the first one ends, at 100.
		assertEquals(100, list.getChildAt(1).getLeft());

		long t = SystemClock.uptimeMillis();
		// x = 150 lies inside the second row's span of 100 to 200, so the tap must resolve to
		// position 1; down and up are 50 ms apart, short enough to count as a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 40, 0));
		// A second of idling lets any click the view posted after the up event reach the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, clicked);
	}

	/** Scrolled to the end of ten rows, then the data shrinks to two: the rows stay in view. */
	@Test
	public void rowsStayInViewWhenTheDataShrinksAfterAScroll() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView list = new HorizontalListView(activity);
		List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = new TextView(getContext());
				v.setText(getItem(position));
				v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				return v;
			}
		};
		list.setAdapter(adapter);
		// 300 pixels wide, so three of the ten rows show and the content is 1000 pixels wide.
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 80));
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		// The drag starts at x = 290 and each of the ten moves goes 100 pixels further left,
		// ending at -710. That is 1000 pixels of drag, more than the 700 the content can scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 290, 40, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 290 - 100 * i, 40, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Ends the gesture with a cancel instead of an up, and idling afterwards settles any
		// scroll the view posted before positions are read.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_CANCEL, 0, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling stops at the content's end: 10 rows × 100 − 300 width = 700, so the first
		// child's left edge is at -700 rather than -1000.
		assertEquals(-700, list.getChildAt(0).getLeft());

		// Cut down to two rows, which is 200 pixels of content inside a 300-pixel view, so there
		// is nothing left to scroll and the offset has to go back to 0.
		rows.subList(2, rows.size()).clear();
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildAt(0).getLeft());
	}
}
