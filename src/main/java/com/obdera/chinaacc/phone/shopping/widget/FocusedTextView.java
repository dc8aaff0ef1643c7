/*
 * Renders one line of text that keeps scrolling as a marquee regardless of which view really holds
 * focus.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusedTextView extends TextView {

	public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupMarquee();
	}

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupMarquee();
	}

	public FocusedTextView(Context context) {
		super(context);
		setupMarquee();
	}

	/**
	 * All three constructors call this, so XML inflation and code creation get the same setup.
	 */
	private void setupMarquee() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	// 始终报告已获得焦点，使跑马灯效果持续滚动
	@Override
	public boolean isFocused() {
		return true;
	}
}
