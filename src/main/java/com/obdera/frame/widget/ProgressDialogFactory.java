/*
 * Static helpers that build dialogs without showing them: an indeterminate, cancelable spinner
 * ProgressDialog with a message, which create and createDialog return as well, and an
 * AlertDialog.Builder with an optional title and message.
 */
package com.obdera.frame.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.obdera.frame.util.StringUtil;

public class ProgressDialogFactory {

	public static ProgressDialog createProgressDialog(Context context,
			String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	public static ProgressDialog create(Context context, String message) {
		return createProgressDialog(context, message);
	}

	public static ProgressDialog createDialog(Context context, String message) {
		return createProgressDialog(context, message);
	}

	/**
	 * A title or content that StringUtil.isNotEmpty rejects is left unset, so the caller may still
	 * set it on the returned builder.
	 */
	public static AlertDialog.Builder createAlertBuilder(Context context, String title,
			String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (StringUtil.isNotEmpty(title))
			builder.setTitle(title);
		if (StringUtil.isNotEmpty(content))
			builder.setMessage(content);
		return builder;
	}
}
