/*
 * A LinearLayout that passes every size change on to one optional listener, after the base class
 * has handled it. Setting a new listener replaces the old one, and null turns the callback off.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftInputResizeLayout extends LinearLayout {

	public SoftInputResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.listener = listener;
	}

	private OnSizeChangeListener listener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base handling runs first, so the listener sees the view after its own update.
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChange(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangeListener {
		public void onSizeChange(int w, int h, int oldw, int oldh);
	}
}
