package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for RelativeLayouts that build their children in code: both constructors call
 * initView(Context).
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

	protected Context context;

	public BaseRelativeLayout(Context context) {
		super(context);
		// Set before initView so the subclass can use the field there.
		this.context = context;
		// This runs before the subclass's own field initializers, so those fields still hold their
		// defaults here.
		initView(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	protected abstract void initView(Context context);

	/**
	 * dp to pixels at the screen density, rounded.
	 */
	protected int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
