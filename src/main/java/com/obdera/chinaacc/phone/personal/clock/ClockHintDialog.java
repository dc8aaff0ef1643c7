/*
 * Shows a one-off hint dialog built from an icon resource and a text resource through
 * HintDialogBuilder's chained setters.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.content.Context;

import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;

public class ClockHintDialog {

	public static void showHint(Context context,
			int iconResId ,int resId) {
		HintDialogBuilder helper = new HintDialogBuilder(context);
		helper.setIcon(iconResId)
				.setText(resId).show();
	}

}
