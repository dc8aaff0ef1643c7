/*
 * Action dialog whose layout comes from the layout id given to the constructor. It stretches its
 * window to the full display width and lets callers wire five buttons by id through four setters.
 * Each setter looks its button up in the current content view. So a setter must be called after
 * setupContent has set the layout, and that layout must contain the id or the lookup returns null.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.chinaacc.phone.R;

public class FaqActionDialog extends BaseDialog {
	private Context context;

	private Button saveDraftButton;
	private Button itemOneButton;
	private Button itemTwoButton;
	private Button cancelButton;
	private Button saveCancelButton;

	private int layoutId;

	public FaqActionDialog(Context context, int themeResId, int layoutId) {
		super(context, themeResId, layoutId);
		this.context = context;
		this.layoutId = layoutId;

	}

	@Override
	public void setupContent() {
		setContentView(layoutId);

	}

	@Override
	public void setupWindow() {
		Window window = getWindow();
		// 设置宽度
		WindowManager windowManager = window.getWindowManager();
		// 获取宽度
		int width = windowManager.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full display width, so the dialog spans the screen horizontally; the height keeps
		// whatever the window attributes already hold.
		lp.width = width;
		window.setWindowAnimations(R.style.mystyle);
		window.setAttributes(lp);

	}

	public void setSaveDraftButton(View.OnClickListener onClickListener, CharSequence text) {
		saveDraftButton = (Button) findViewById(R.id.faq_save_draft);
		saveDraftButton.setOnClickListener(onClickListener);
		saveDraftButton.setText(text);

	}

	/**
	 * Both item buttons share one listener, which has to tell them apart by view id. text needs at
	 * least two entries, the first for item_one and the second for item_two, or the indexing below
	 * throws.
	 */
	public void setItemButtons(View.OnClickListener onClickListener, CharSequence... text) {
		itemOneButton = (Button) findViewById(R.id.item_one);
		itemTwoButton = (Button) findViewById(R.id.item_two);
		itemOneButton.setOnClickListener(onClickListener);
		itemTwoButton.setOnClickListener(onClickListener);

		// 设置按钮显示文字
		itemOneButton.setText(text[0]);
		itemTwoButton.setText(text[1]);

	}

	public void setCancelButton(View.OnClickListener onClickListener, CharSequence text) {
		cancelButton = (Button) findViewById(R.id.item_cancel);
		cancelButton.setOnClickListener(onClickListener);
		cancelButton.setText(text);

	}

	public void setSaveCancelButton(View.OnClickListener onClickListener, CharSequence text) {
		saveCancelButton = (Button) findViewById(R.id.faq_save_cancel);
		saveCancelButton.setOnClickListener(onClickListener);
		saveCancelButton.setText(text);

	}

}
