/*
 * Centred layout showing only the jpush_load_err string, built in code inside the two-argument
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
 * 消息加载失败页面
 */
public class LoadErrMsgPager extends LinearLayout {

	public LoadErrMsgPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText(R.string.jpush_load_err);
		addView(text);
	}
}
