/*
 * Full-width settings dialog anchored at the bottom, whose rows serve either font or background
 * choices. setupContent sets the layout, setupWindow sizes and places the window and looks up the
 * buttons, and setupButtons then labels them and attaches one shared listener. setupButtons relies
 * on that lookup, so it has to follow setupWindow.
 */
package com.obdera.chinaacc.phone.app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.view2.BaseDialog;

public class SettingDialog extends BaseDialog {
	
	// zeroButton 只在字体设置时显示，背景设置时隐藏
	private Button zeroButton;
	private Button oneButton;
	private Button twoButton;
	private Button threeButton;
	private Button fourButton;
	private Button cancelButton;

	public SettingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setupContent() {
		setContentView(R.layout.play_setting_dialog);
	}

	@Override
	public void setupWindow() {
		Window dialogWindow = getWindow();
		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		// 让dialog宽度铺满屏幕
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		dialogWindow.setAttributes(lp);
		// 设置dialog的位置
		dialogWindow.setGravity(Gravity.BOTTOM);
		// 设置dialog动画
		dialogWindow.setWindowAnimations(R.style.mystyle);
		// The lookup needs the layout from setupContent already set; otherwise findViewById
		// returns null for each button.
		initButtons();
	}

	private void initButtons() {
		zeroButton = (Button) findViewById(R.id.item_one_zero);
		oneButton = (Button) findViewById(R.id.item_one_one);
		twoButton = (Button) findViewById(R.id.item_two_two);
		threeButton = (Button) findViewById(R.id.item_three_three);
		fourButton = (Button) findViewById(R.id.item_four_four);
		cancelButton = (Button) findViewById(R.id.item_setting_cancel);

	}

	/**
	 * Texts map in order. For "font", texts[0] to texts[4] label zero through four, so five sizes
	 * fill all five rows. For "background", zero is hidden and texts[0] to texts[3] label one
	 * through four. Fewer texts throw ArrayIndexOutOfBoundsException, and any other type changes
	 * nothing.
	 */
	public void setupButtons(String type, View.OnClickListener listener,
			CharSequence... texts) {
		if (type.equals("font")) {
			// Made visible again because an earlier background setup may have hidden it.
			zeroButton.setVisibility(View.VISIBLE);
			zeroButton.setOnClickListener(listener);
			zeroButton.setText(texts[0]);
			
			oneButton.setOnClickListener(listener);
			oneButton.setText(texts[1]);
			
			twoButton.setOnClickListener(listener);
			twoButton.setText(texts[2]);
			
			threeButton.setOnClickListener(listener);
			threeButton.setText(texts[3]);
			
			fourButton.setOnClickListener(listener);
			fourButton.setText(texts[4]);
			
			cancelButton.setOnClickListener(listener);
		} else if (type.equals("background")) {
			zeroButton.setVisibility(View.GONE);
			
			oneButton.setOnClickListener(listener);
			oneButton.setText(texts[0]);
			
			twoButton.setOnClickListener(listener);
			twoButton.setText(texts[1]);
			
			threeButton.setOnClickListener(listener);
			threeButton.setText(texts[2]);
			
			fourButton.setOnClickListener(listener);
			fourButton.setText(texts[3]);

			cancelButton.setOnClickListener(listener);
		}
	}

}
