package com.obdera.frame.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obdera.frame.util.ViewUtil;

/**
 * Every method here shows nothing while ViewUtil.isToastEnabled() returns false.
 */
public class ToastUtil {

	public static void showToast(final Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(final Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_LONG);
	}

	public static void showLongToast(final Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * The centered variants build the Toast themselves so the gravity can be set before show.
	 */
	public static void showCenteredToast(final Context context, CharSequence text) {
		if (ViewUtil.isToastEnabled()) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public static void showCenteredLongToast(final Context context, int resId) {
		if (ViewUtil.isToastEnabled()) {
			Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * len is passed to Toast as the duration. The other overloads pass LENGTH_SHORT or
	 * LENGTH_LONG.
	 */
	public static void showToast(final Context context, final int resId,
			final int len) {
		if (ViewUtil.isToastEnabled()) {
			Toast.makeText(context, resId, len).show();
		}
	}

	public static void showToast(final Context context, final CharSequence text,
			final int len) {
		if (ViewUtil.isToastEnabled()) {
			Toast.makeText(context, text, len).show();
		}
	}
}
