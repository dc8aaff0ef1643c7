/*
 * Base dialog built on the loading dialog style, with one helper that sets the window's width and
 * gravity, keeps the window fully opaque, dims what lies behind it by half and lets a touch
 * outside cancel it.
 */
package com.obdera.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obdera.AppResources;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, AppResources.Style.LoadingDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A Dialog has its window from construction, so this can run before show; width takes pixels
	 * or LayoutParams constants such as MATCH_PARENT, and gravity takes Gravity flags.
	 */
	protected void applyWindowParams(int width, int gravity) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = width;
		layoutParams.gravity = gravity;
		layoutParams.alpha = 1f;
		layoutParams.dimAmount = .5f;
		window.setAttributes(layoutParams);
		setCanceledOnTouchOutside(true);
	}

	// The names below are the ones subclasses use; each sets the width and gravity as above.

	protected void setWindowLayout(int width, int gravity) {
		applyWindowParams(width, gravity);
	}

	protected void setWidthAndGravity(int width, int gravity) {
		applyWindowParams(width, gravity);
	}

	protected void setWindowSize(int width, int gravity) {
		applyWindowParams(width, gravity);
	}

	protected void setWindowParams(int width, int gravity) {
		applyWindowParams(width, gravity);
	}
}
