/*
 * Static toast helpers that show text or a string resource for the short or long duration,
 * optionally centered on screen. Every path first asks ViewUtil.isToastEnabled and shows nothing
 * when it returns false. The two three-argument showToast overloads carry out the plain cases, and
 * the named wrappers at the end route to them with Toast.LENGTH_SHORT, except showLong, which uses
 * LENGTH_LONG.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obdera.frame.util.ViewUtil;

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
	 * The centered variants build the Toast themselves because gravity must be set on the instance
	 * before show; offsets of 0, 0 place it at the exact screen center.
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
	 * len goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG; resId must name a string resource or makeText throws.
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

	// The names below are the ones callers use. Each passes its text or string resource to
	// showToast or showLongToast.

	public static void show(Context context, CharSequence text) {
		showToast(context, text);
	}

	/**
	 * Passing an int selects this resource overload, so a number meant to be shown as text must be
	 * converted to a CharSequence first.
	 */
	public static void show(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessage(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showShort(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showShort(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showTip(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showTip(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showText(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showTextToast(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showWarning(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showWarningToast(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showResToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showResource(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessageRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showNotice(Context context, int resId) {
		showToast(context, resId);
	}

	/**
	 * showLong is the only wrapper in this group that uses the long duration.
	 */
	public static void showLong(Context context, CharSequence text) {
		showLongToast(context, text);
	}

	public static void showLong(Context context, int resId) {
		showLongToast(context, resId);
	}
}
