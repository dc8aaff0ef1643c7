/*
 * Makes a ListView report a height tall enough for all of its rows, so it can sit inside a
 * scrolling parent that does the scrolling.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {
	public ScrollListView(Context context) {
		super(context);
	}
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size inside the spec's size bits, clear of the mode bits. With
		// AT_MOST, the ListView measures every row and sums their heights.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
