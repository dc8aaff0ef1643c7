package com.obdera.frame.account;

import android.app.Activity;
import android.content.Context;

import com.obdera.frame.widget.LoadingDialog;

public abstract class DialogUtil {

	public static LoadingDialog dialog;

	public static void show(Context ctx, String msg) {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new LoadingDialog(ctx);
		dialog.show();
		dialog.setMessage(msg);
	}

	public static void dismiss(Context ctx) {
		if (ctx == null || dialog == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		dialog.cancel();
		dialog = null;
	}

}
