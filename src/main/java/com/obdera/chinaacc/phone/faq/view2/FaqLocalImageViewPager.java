package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the full-screen pictures: a pinch on a zoomed page can hand the pager a pointer it
 * no longer knows, which it ignores instead of failing.
 */
public class FaqLocalImageViewPager extends ViewPager {

	public FaqLocalImageViewPager(Context context) {
		super(context);
	}

	public FaqLocalImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pager throws IllegalArgumentException for a pointer lost mid-pinch; returning false
		// leaves the event to the page.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
