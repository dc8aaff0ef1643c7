/*
 * Passes a non-empty search keyword to the pager's adapter filter, so the pages can be narrowed by
 * text when the adapter implements Filterable.
 */
package com.obdera.chinaacc.phone.exam.newexam.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * 带搜索功能的ViewPager
 */
public class FilterableViewPager extends ViewPager {
	public FilterableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterableViewPager(Context context) {
		super(context);
	}

	public void filter(String keyword, Filter.FilterListener listener) {
		// A null or empty keyword, or an adapter that is not Filterable, is ignored, and the
		// listener is then never called.
		if (!TextUtils.isEmpty(keyword) && getAdapter() instanceof Filterable) {
			((Filterable) getAdapter()).getFilter().filter(keyword, listener);
		}
	}
}
