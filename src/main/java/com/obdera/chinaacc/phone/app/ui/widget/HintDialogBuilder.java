/*
 * Builds a small hint dialog from an optional icon resource and a message, then shows it and
 * closes it on a timer. The setters only store values and return the builder for chaining. show()
 * reads those values at call time, builds a dimmed vertical layout inside a Dialog, shows it and
 * posts a delayed dismiss. The alias methods at the end forward to the same setters and to show().
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * Builds and shows a hint: a small dialog with an icon over a message. It goes away by itself
 * after a moment, or at a touch outside it.
 */
public class HintDialogBuilder {
	/**
	 * Delays are in milliseconds; show picks LONG_DELAY only when style is exactly 1, so 0, 2 or
	 * -1 all get 2000.
	 */
	private static final long SHORT_DELAY = 2000;
	private static final long LONG_DELAY = 3500;

	private final Context context;
	/**
	 * Stays 0 until setIcon is called, and show adds no icon view for 0.
	 */
	private int iconResId;
	/**
	 * Null until a setMessage call; the last call wins, whether it came from a resource id or from
	 * text.
	 */
	private CharSequence message;
	private int style;

	public HintDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 0 shows no icon.
	 */
	public HintDialogBuilder setIcon(int iconResId) {
		this.iconResId = iconResId;
		return this;
	}

	public HintDialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public HintDialogBuilder setMessage(int resId) {
		// The resource is turned into text now, through the builder's context, not when the dialog
		// is shown.
		return setMessage(context.getString(resId));
	}

	/**
	 * 1 keeps the hint up longer, as Toast.LENGTH_LONG (1) does; 0, the default, is short.
	 */
	public HintDialogBuilder setStyle(int style) {
		this.style = style;
		return this;
	}

	public Dialog show() {
		// Each show call builds a new Dialog from the current fields, so one builder can show
		// several hints.
		final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, e.g. 32 px at density 2.0; the text gets half of it (16 px) as a gap
		// above.
		int padding = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		// Alpha 0xE6 is 230 of 255, so the dark gray is about 90% opaque.
		layout.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
		if (iconResId != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconResId);
			// The icon is a fixed 40 dp square, e.g. 120 x 120 px at density 3.0.
			layout.addView(icon, new LinearLayout.LayoutParams((int) (40 * density),
					(int) (40 * density)));
		}
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The timer is posted only after show, so the delay counts from when the hint appears.
		layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A touch outside may already have closed the dialog, so dismiss is only called
				// while it still shows.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, style == 1 ? LONG_DELAY : SHORT_DELAY);
		// Returned so the caller can close the hint before the timer does.
		return dialog;
	}

	// The names below are the ones callers use.

	public HintDialogBuilder setIconResource(int iconResId) {
		return setIcon(iconResId);
	}

	public HintDialogBuilder withIcon(int iconResId) {
		return setIcon(iconResId);
	}

	public HintDialogBuilder setMessageRes(int resId) {
		return setMessage(resId);
	}

	/**
	 * The int overload treats its argument as a string resource id; the CharSequence overload
	 * takes the text as is.
	 */
	public HintDialogBuilder setText(int resId) {
		return setMessage(resId);
	}

	public HintDialogBuilder setText(CharSequence message) {
		return setMessage(message);
	}

	public HintDialogBuilder withText(int resId) {
		return setMessage(resId);
	}

	public Dialog display() {
		return show();
	}
}
