package com.obdera.frame.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.obdera.frame.util.StringUtil;

public class ProgressDialogFactory {

	/**
	 * An indeterminate spinner that the user can cancel with the back key.
	 */
	public static ProgressDialog createProgressDialog(Context context,
			String message) {
		ProgressDialog ret = new ProgressDialog(context);
		ret.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ret.setMessage(message);
		ret.setIndeterminate(true);
		ret.setCancelable(true);
		return ret;
	}

	public static ProgressDialog create(Context context, String message) {
		return createProgressDialog(context, message);
	}

	public static ProgressDialog createDialog(Context context, String message) {
		return createProgressDialog(context, message);
	}

	public static AlertDialog.Builder createAlertBuilder(Context context, String title,
			String content) {
		AlertDialog.Builder ret = new AlertDialog.Builder(context);
		// Title and message are set only when not empty. The caller adds buttons to the returned
		// builder.
		if (StringUtil.isNotEmpty(title))
			ret.setTitle(title);
		if (StringUtil.isNotEmpty(content))
			ret.setMessage(content);
		return ret;
	}
}
