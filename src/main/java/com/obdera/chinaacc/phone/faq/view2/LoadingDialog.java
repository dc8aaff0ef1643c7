/*
 * Loading dialog with an animated image and an optional message. The static show builds it with
 * MyDialogStyle and custom_progress_dialog, centred, but returns it without displaying it, so
 * callers call the instance show() themselves and must handle a null result.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;

public class LoadingDialog extends Dialog {

	private Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static LoadingDialog show(Context context) {
		// Null comes back, and nothing is built, when the context is null, is not an Activity, or
		// is an Activity that is already finishing.
		if (context == null) {
			return null;
		}
		if (!(context instanceof Activity)) {
			return null;
		}
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return null;
		}
		LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * Restarts the loading animation on every focus change, whether focus is gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationHelper.startLoadingAnimation(context, imageView);
	}

	public LoadingDialog setMessage(String message) {
		TextView messageText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// A missing message view is skipped silently, and returning this lets calls be chained.
		if (messageText != null) {
			messageText.setText(message);
		}
		return this;
	}

}
