package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base for LinearLayouts that build their children in code. The one-argument constructor runs
 * the setup hook. Subclasses override it under one of the names init, initLayout, initView or
 * initViews and call super first; each of these hands on to the next, so whichever name a
 * subclass overrides runs once.
 */
public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Used when the layout is inflated from XML. The subclass runs its own setup here.
	 */
	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A subclass that overrides this name without calling super cuts off initLayout, initView and
	 * initViews.
	 */
	protected void init(Context context) {
		initLayout(context);
	}

	protected void initLayout(Context context) {
		initView(context);
	}

	protected void initView(Context context) {
		initViews(context);
	}

	/**
	 * Empty here: the last link of the chain.
	 */
	protected void initViews(Context context) {
	}

	/**
	 * dp to pixels at the screen density, rounded.
	 */
	protected int dpToPx(int dp) {
		// The 0.5 rounds to nearest for positive sizes: 3dp at density 1.5 is 4.5, plus 0.5 is 5.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected int dip2px(int dp) {
		return dpToPx(dp);
	}

	protected int scaleSize(int dp) {
		return dpToPx(dp);
	}
}
