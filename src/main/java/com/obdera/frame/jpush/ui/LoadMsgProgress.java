/*
 * Centred layout holding a single ProgressBar, built in the two-argument constructor that XML
 * inflation calls.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 消息加载进度
 */
public class LoadMsgProgress extends LinearLayout {

	public LoadMsgProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
	}
}
