/*
 * Keeps one loading dialog for the whole app in a static field. show cancels the current dialog
 * before it creates and shows a new one for the given context, so only one is referenced at a
 * time. dismiss cancels it and clears the field. Both methods return early when the context is
 * null or its activity is finishing, and the other six methods forward to these two.
 */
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

	// The names below are the ones callers use; they show and dismiss the same dialog.

	public static void showLoading(Context ctx, String msg) {
		show(ctx, msg);
	}

	public static void showProgress(Context ctx, String msg) {
		show(ctx, msg);
	}

	public static void showProgressDialog(Context ctx, String msg) {
		show(ctx, msg);
	}

	public static void dismissLoading(Context ctx) {
		dismiss(ctx);
	}

	public static void dismissProgress(Context ctx) {
		dismiss(ctx);
	}

	public static void dismissProgressDialog(Context ctx) {
		dismiss(ctx);
	}

}
