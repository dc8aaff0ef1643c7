/*
 * Builds a confirmation dialog that asks whether to delete the selected wrong questions. The inner
 * DialogContentView creates every child view in code. It stacks a title, a divider, a message,
 * another divider and a button row, and exposes those views as public fields. The dialog creates
 * that view in onCreate, sizes its window to three quarters of the display width and makes cancel
 * dismiss the dialog. It then attaches the confirm listener, which may be supplied either before
 * or after onCreate runs.
 */
package com.obdera.chinaacc.phone.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class ConfirmDeleteDialog extends BaseDialog {

	/**
	 * A vertical content view built entirely in code, without a layout resource. Its child views
	 * are public so the enclosing dialog can attach listeners to the buttons.
	 */
	public class DialogContentView extends BaseLinearLayout {

		public TextView messageView, titleView, cancelButton, confirmButton;

		public DialogContentView(Context context) {
			super(context);
		}

		/**
		 * 添加按钮
		 */
		protected void addButtons(Context context) {
			// A horizontal row that holds cancel, a thin vertical divider and confirm, in that
			// order from left to right.
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);

			cancelButton = new TextView(context);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextColor(ThemeColor.themeColor);
			cancelButton.setText("取消");
			cancelButton.setPadding(0, dip2px(12), 0, dip2px(12));
			// Both buttons get a weight of 1, so they share the row width evenly on either side of
			// the 1-pixel divider.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			cancelButton.setLayoutParams(lp);

			confirmButton = new TextView(context);
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setTextColor(ThemeColor.themeColor);
			confirmButton.setText("确定");
			confirmButton.setPadding(0, dip2px(12), 0, dip2px(12));
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			confirmButton.setLayoutParams(lp);

			// 竖直线分格
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#DEDEDE"));
			// The divider is 1 pixel wide and has a fixed height of dip2px(50), instead of
			// following the buttons' height.
			LinearLayout.LayoutParams div_lp = new LinearLayout.LayoutParams(1,
					dip2px(50));
			divider.setLayoutParams(div_lp);

			buttons.addView(cancelButton);
			buttons.addView(divider);
			buttons.addView(confirmButton);

			addView(buttons);
		}

		@Override
		protected void init(Context context) {
			super.init(context);
			// Orientation must be vertical so the parts added below stack from top to bottom in
			// call order. Reordering the add calls moves the sections.
			this.setOrientation(LinearLayout.VERTICAL);
			this.setBackgroundResource(R.drawable.exit_dialog_bg);
			// 添加title
			addTitle(context);
			// 添加分割线
			addDivider(context);
			// 添加Message
			addMessage(context);
			// 添加分割线
			addDivider(context);
			// 添加Button
			addButtons(context);
		}

		private void addMessage(Context context) {
			// 内容
			messageView = new TextView(context);
			messageView.setGravity(Gravity.CENTER);
			messageView.setTextColor(Color.BLACK);
			messageView.setText("已经掌握了吧~~\r\n确定要删除已选错题？");
			messageView.setPadding(0, dip2px(20), 0, dip2px(25));
			android.widget.LinearLayout.LayoutParams message_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			message_lp.leftMargin = dip2px(25);
			message_lp.rightMargin = dip2px(25);
			messageView.setLayoutParams(message_lp);
			this.addView(messageView);
		}

		private void addTitle(Context context) {
			titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(Color.BLACK);
			titleView.setText("请注意");
			titleView.setPadding(0, dip2px(15), 0, dip2px(15));
			android.widget.LinearLayout.LayoutParams title_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			title_lp.leftMargin = dip2px(25);
			title_lp.rightMargin = dip2px(25);
			titleView.setLayoutParams(title_lp);
			this.addView(titleView);
		}

		private void addDivider(Context context) {
			// 水平线分割
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#C8C8C8"));
			// A line exactly 1 pixel high that spans the full width and separates the sections.
			LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(divider_lp);
			this.addView(divider);
		}
	}

	/**
	 * Stays null until onCreate runs, which is why setConfirmListener checks it before touching
	 * the button.
	 */
	private DialogContentView contentLayout;

	/**
	 * Kept so that a listener set before the dialog is created can still be attached in onCreate.
	 */
	private View.OnClickListener confirmListener;

	public ConfirmDeleteDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentLayout = new DialogContentView(this.getContext());
		this.setContentView(contentLayout);
		// For a display 1080 pixels wide, the dialog becomes 1080 * 3 / 4 = 810 pixels wide.
		// Integer division drops any remainder.
		int width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		setWidthAndGravity(width * 3 / 4, Gravity.CENTER);
		// 设置默认的取消事件
		contentLayout.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDeleteDialog.this.dismiss();
			}
		});
		// Applies whatever listener was stored earlier, which may be null. Nothing here dismisses
		// the dialog on confirm, so the listener must do that if it is wanted.
		contentLayout.confirmButton.setOnClickListener(confirmListener);
	}

	/**
	 * 设置确认事件
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
		// Before onCreate the views do not exist, so the listener is only stored and attached
		// later. After onCreate it replaces the button's listener at once.
		if (contentLayout != null) {
			contentLayout.confirmButton.setOnClickListener(listener);
		}
	}

}
