/*
 * Two-button confirmation dialog. BaseDialog's onCreate inflates custom_aler_dialog through
 * setupContent, then setupWindow stretches the window to the display width and centres it.
 * setButtons finds its views by id, so it only works once that layout is set, that is, after the
 * dialog has been created.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class CustomAlertDialog extends BaseDialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 装置Content View
	 */
	@Override
	public void setupContent() {
		setContentView(R.layout.custom_aler_dialog);
	}

	/**
	 * 设置Window的宽度,以及显示位置
	 */
	@Override
	public void setupWindow() {
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		WindowManager.LayoutParams params = window.getAttributes();
		// Only the width changes: a 1080px-wide display gives a 1080px window, and the height
		// stays as the theme set it.
		params.width = displayWidth;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * 设置按钮文本以及监听器
	 * 
	 * @param listener
	 * @param desc
	 *            提示文本
	 * @param cancelMsg
	 *            取消
	 * @param confirmMsg
	 *            确认
	 */
	public void setButtons(View.OnClickListener listener, String desc, String cancelMsg, String confirmMsg) {
		// 确定
		Button is = (Button) findViewById(R.id.is);
		is.setText(confirmMsg);
		// Both buttons share one listener, so the listener must tell them apart by view id,
		// R.id.is or R.id.no.
		is.setOnClickListener(listener);
		// 取消
		Button no = (Button) findViewById(R.id.no);
		no.setText(cancelMsg);
		no.setOnClickListener(listener);
		// 描述
		TextView descText = (TextView) findViewById(R.id.desc_text);
		descText.setText(desc);
	}

}
