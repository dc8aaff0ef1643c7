/*
 * Shows short messages as hint dialogs and picks the icon by ToastType. The resource variant
 * resolves the string first and then delegates to showToastText.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;

public class ToastHelper {

	public static void showToastResource(Context context, ToastType type, int resId) {
		showToastText(context, type, context.getResources().getString(resId));
	}

	public static void showToastText(Context context, ToastType type, String text) {
		// Each of the three enum values selects its own icon; the message and show call are the
		// same in every branch.
		switch (type) {
			case WARNING:
				new HintDialogBuilder(context)
					.setIcon(R.drawable.course_labelzy)
					.setMessage(text)
					.show();
				break;
			case SUCC:
				new HintDialogBuilder(context)
					.setIcon(R.drawable.course_label02zc)
					.setMessage(text)
					.show();
				break;
			case ERR:
				new HintDialogBuilder(context)
					.setIcon(R.drawable.course_labelsb)
					.setMessage(text)
					.show();
				break;
		}
	}
	
	public enum ToastType{ WARNING, SUCC, ERR}
	
}
