/*
 * Shows a text toast centred on screen. createContentView inflates lock_toast_layout, puts the
 * text in its text0 view and wraps it in a padded, centred vertical LinearLayout. makeToast then
 * creates a new ToastHelper, gives it that view and centres it with zero offsets before showToast
 * displays it. Each call creates a new toast, so repeated calls queue separate toasts instead of
 * updating one.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;

public class ToastHelper extends Toast {

	public ToastHelper(Context context) {
		super(context);
	}

	public static void showToast(Context context, CharSequence text) {
		makeToast(context, createContentView(context, text)).show();
	}

	private static ToastHelper makeToast(Context context, View contentView) {

		ToastHelper toastHelper = createToast(context);
		toastHelper.setView(contentView);
		toastHelper.setGravity(Gravity.CENTER, 0, 0);
		return toastHelper;
	}

	private static ToastHelper createToast(Context context) {
		return new ToastHelper(context);
	}

	private static View createContentView(Context context, CharSequence text) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout toastView = new LinearLayout(context);
		View v = View.inflate(context, R.layout.lock_toast_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.text0);
		tv.setText(text);
		toastView.addView(v);

		toastView.setOrientation(LinearLayout.VERTICAL);
		// The padding is 20 raw pixels on each side, not scaled by density.
		toastView.setPadding(20, 20, 20, 20);
		toastView.setGravity(Gravity.CENTER);
		toastView.setLayoutParams(lp);

		return toastView;
	}

}
