package com.obdera.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message line under it, built in code.
 */
public class LoadingView extends LinearLayout {
	private TextView messageView;

	public LoadingView(Context context) {
		super(context);
		init();
	}

	/**
	 * Builds the spinner and the message line. The constructor already calls it, so a later call
	 * does nothing.
	 */
	public void init() {
		if (messageView != null) {
			return;
		}
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Truncated, not rounded: density 2.625 gives 42 pixels.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		addView(new ProgressBar(getContext()));
		messageView = new TextView(getContext());
		messageView.setTextColor(Color.DKGRAY);
		messageView.setGravity(Gravity.CENTER);
		// Hidden until setMessage gives text, so only the spinner shows at first.
		messageView.setVisibility(GONE);
		addView(messageView);
	}

	/**
	 * An empty message hides the message line.
	 */
	public void setMessage(CharSequence message) {
		messageView.setText(message);
		// A null message counts as empty and hides the line.
		messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}
}
