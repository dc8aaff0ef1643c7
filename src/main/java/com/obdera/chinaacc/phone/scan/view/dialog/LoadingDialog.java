package com.obdera.chinaacc.phone.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 扫描页面的加载框：转圈与一行提示文字（字符串资源）。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int messageRes, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText(messageRes);
		layout.addView(message);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
