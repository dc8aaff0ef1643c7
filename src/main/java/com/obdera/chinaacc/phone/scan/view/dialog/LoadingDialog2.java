/*
 * Lazily creates one loading dialog per wrapper and reuses it. Unless the Activity is finishing,
 * show displays the dialog if it is hidden and updates its text each time. dismiss hides the
 * dialog if it is showing.
 */
package com.obdera.chinaacc.phone.scan.view.dialog;

import android.app.Activity;
import android.content.Context;

import com.obdera.frame.widget.LoadingDialog;

/**
 * 扫描各视图（课程、答疑、试题解析）共用的加载提示：show(文字资源) 显示，dismiss() 关闭；同一时刻只有一个。
 */
public class LoadingDialog2 {

	private Context context;
	private LoadingDialog dialog;

	public LoadingDialog2(Context context) {
		this.context = context;
	}

	public void show(int messageRes) {
		// Skips showing on an Activity that is finishing, where adding a window can fail.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		dialog.setMessage(context.getString(messageRes));
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
