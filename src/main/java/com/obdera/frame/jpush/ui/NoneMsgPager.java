/*
 * Centred layout showing only the jpush_no_msg string, built in code inside the two-argument
 * constructor that XML inflation calls.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;

/**
 * 没有消息页面
 */
public class NoneMsgPager extends LinearLayout {

	public NoneMsgPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText(R.string.jpush_no_msg);
		addView(text);
	}
}
