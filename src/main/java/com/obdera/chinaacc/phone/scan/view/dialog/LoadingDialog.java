/*
 * Builds a centered column holding a spinner and one text line in code, using the theme the caller
 * gives.
 */
package com.obdera.chinaacc.phone.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 扫描页面的加载框：转圈与一行提示文字（字符串资源，或由 setMessage 设置）。
 */
public class LoadingDialog extends Dialog {

	private final TextView message;

	public LoadingDialog(Context context, int messageRes, int theme) {
		this(context, theme);
		// Runs after the other constructor has created the text view, which would otherwise still
		// be null here.
		message.setText(messageRes);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		layout.addView(message);
		setContentView(layout);
		// Only outside touches are blocked; Dialog's default still lets the back key cancel.
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog setMessage(String text) {
		message.setText(text);
		return this;
	}
}
