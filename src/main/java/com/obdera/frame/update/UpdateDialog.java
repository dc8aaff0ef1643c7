/*
 * Dialog for update prompts that builds a ContentLayout in onCreate and sizes the window to three
 * quarters of the screen width, centered. Callers fill the message, version, button and close
 * views through getContentLayout; that and hideCloseButton need onCreate to have run, since
 * contentLayout is null before it.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.AppResources;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class UpdateDialog extends BaseDialog {

	public UpdateDialog(Context context) {
		super(context);
	}

	private ContentLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.contentLayout = new ContentLayout(getContext());
		setContentView(contentLayout);
		// 设置窗体参数
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// E.g. a 1080-pixel-wide display gives an 810-pixel dialog.
		setWindowLayout(width * 3 / 4, Gravity.CENTER);
	}

	@SuppressWarnings("deprecation")
	public class ContentLayout extends BaseLinearLayout {
		public TextView messageView;
		public TextView versionView;
		public TextView updateButton;
		public ImageView closeView;

		public ContentLayout(Context context) {
			super(context);
		}

		@Override
		protected void initViews(Context context) {
			super.initViews(context);
			// Inflated without a parent, then added to this layout below.
			View contentView = View.inflate(context,
					AppResources.Layout2.update_layout, null);
			messageView = (TextView) contentView
					.findViewById(AppResources.Id.update_message);
			closeView = (ImageView) contentView
					.findViewById(AppResources.Id.update_close);
			updateButton = (TextView) contentView
					.findViewById(AppResources.Id.update_btn);
			versionView = (TextView) contentView
					.findViewById(AppResources.Id.update_version);
			addView(contentView);
		}
	}

	public void enableCancel(boolean cancel) {
		// Controls whether the back key can dismiss the dialog.
		setCancelable(cancel);
	}

	public void hideCloseButton() {
		contentLayout.closeView.setVisibility(View.GONE);
	}

	public ContentLayout getContentLayout() {
		return contentLayout;
	}
}
