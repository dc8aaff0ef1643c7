/*
 * Pages through months with a ViewPager whose pages are MonthViews built on demand. Every page
 * gets the same two sets, so markDays and unmarkDays change what all pages draw, and refresh
 * invalidates the pages already built. No pages exist until setCount is called, and it opens on
 * the newest month.
 */
package com.obdera.chinaacc.phone.single.view.calendar.ex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.single.view.calendar.MonthView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Months in a ViewPager: the last of setCount pages is the current month, each page before it a
 * month earlier. Days can be marked and unmarked; a tap on a day goes to the listener.
 */
public class CalendarView extends ViewPager {

	private int count;
	private MonthView.DayClickListener listener;
	private final Set<String> marked = new HashSet<String>();
	private final Set<String> unmarked = new HashSet<String>();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		// A new adapter on each call, so pages are rebuilt for the new count.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return CalendarView.this.count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Calendar c = Calendar.getInstance();
				// Offset from today: with count 12, position 11 is the current month and position
				// 0 is eleven months before. Calendar.add carries into the year.
				c.add(Calendar.MONTH, position - (CalendarView.this.count - 1));
				MonthView view = new MonthView(getContext(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), marked, unmarked);
				// Pages read the listener field when built, so a listener set later still reaches
				// new pages.
				view.setListener(listener);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Opens on the last page, the current month.
		setCurrentItem(count - 1);
	}

	public void setListener(MonthView.DayClickListener listener) {
		this.listener = listener;
		// Pages already attached get the new listener here.
		for (int i = 0; i < getChildCount(); i++) {
			((MonthView) getChildAt(i)).setListener(listener);
		}
	}

	/**
	 * Does not redraw; call refresh afterwards to show the cleared state.
	 */
	public void clearMarks() {
		marked.clear();
		unmarked.clear();
	}

	public void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	public void markDays(List<Calendar> days) {
		put(days, marked, unmarked);
	}

	public void unmarkDays(List<Calendar> days) {
		put(days, unmarked, marked);
	}

	/** Whether the day is marked. */
	public boolean isMarked(Calendar day) {
		// A day that was unmarked, or never set, gives false.
		return marked.contains(key(day));
	}

	/**
	 * Moves each day into one set and out of the other, so these calls never leave a day in both;
	 * a repeated day is stored once. Then the pages redraw.
	 */
	private void put(List<Calendar> days, Set<String> into, Set<String> from) {
		for (Calendar day : days) {
			into.add(key(day));
			from.remove(key(day));
		}
		refresh();
	}

	/**
	 * Same format as MonthView.key, zero-based month included, so the pages find these keys.
	 */
	private static String key(Calendar day) {
		return MonthView.key(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}
}
