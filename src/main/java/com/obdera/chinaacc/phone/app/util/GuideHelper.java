/*
 * Shows one-time coaching overlays as full-screen dialogs, each holding an image placed at the
 * top, left or right. Whether an overlay appears is remembered per key in the shared_guide_config
 * preferences. A show method does nothing when its key is stored as false, and the first touch on
 * an overlay writes false and cancels the dialog. The left and right overlays also call the static
 * callback on touch, which showExamGuide uses to chain a second image after the first. The
 * callback and guideShown are static, so every caller in the process shares them.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.BaseDialog;

public abstract class GuideHelper {

	/**
	 * Set once the exam guide has chained its second overlay; nothing in this class resets it, so
	 * the chain happens at most once per process.
	 */
	public static boolean guideShown;
	/**
	 * A single shared slot: each setCallback replaces the previous listener, and only the left and
	 * right overlays invoke it.
	 */
	private static GuideCallback callback;

	public static void setCallback(GuideCallback callback) {
		GuideHelper.callback = callback;
	}

	public static interface GuideCallback {
		public void onGuideTouched();
	}

	public static void showTopGuide(final Context context, int resId,
			final String key, int topMargin) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"shared_guide_config", Context.MODE_PRIVATE);
		// Defaults to true, so a key that was never written shows the guide; after a touch stores
		// false, the guide stays hidden for that key.
		boolean showGuide = prefs.getBoolean(key, true);
		if (showGuide) {
			final BaseDialog dialog = new BaseDialog(context);
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(params);
			ImageView iv = new ImageView(context);
			iv.setImageResource(resId);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Offsets the image from the top edge by topMargin, used as given in pixels with no
			// density conversion.
			params.topMargin = topMargin;
			iv.setLayoutParams(params);
			layout.addView(iv);
			// A transparent, non-clickable filler takes the remaining space, so touches on it pass
			// up to the layout's touch listener.
			View v = new View(context);
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			layout.addView(v);

			layout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// commit writes synchronously, so the flag is saved before the dialog closes.
					// Returning false leaves the event unconsumed.
					prefs.edit().putBoolean(key, false).commit();
					dialog.cancel();
					return false;
				}
			});

			dialog.setContentView(layout);

			Window window = dialog.getWindow();
			LayoutParams attrs = window.getAttributes();
			// Pins the window to the top and sizes it to the whole display, overriding the
			// dialog's default size so the overlay covers the screen.
			attrs.gravity = Gravity.TOP;
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			attrs.width = display.getWidth();
			attrs.height = display.getHeight();
			window.setAttributes(attrs);
			dialog.show();
		}
	}

	public static void showLeftGuide(final Context context, int resId,
			final String key) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"shared_guide_config", Context.MODE_PRIVATE);
		boolean showGuide = prefs.getBoolean(key, true);
		if (showGuide) {
			final BaseDialog dialog = new BaseDialog(context);
			RelativeLayout layout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ImageView iv = new ImageView(context);
			iv.setImageResource(resId);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Converts 20 dp to pixels with ViewUtil's density; for example, a density of 2.0
			// gives 40 px.
			lp.leftMargin = (int) (20 * ViewUtil.density);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iv.setLayoutParams(lp);
			layout.addView(iv);
			View v = new View(context);
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			layout.addView(v);

			layout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The callback fires before this key is saved as false. This lets a chained
					// overlay that uses the same key still pass its show check.
					if (callback != null) {
						callback.onGuideTouched();
					}
					prefs.edit().putBoolean(key, false).commit();
					dialog.cancel();
					return false;
				}
			});

			dialog.setContentView(layout);

			Window window = dialog.getWindow();
			LayoutParams attrs = window.getAttributes();
			attrs.gravity = Gravity.TOP;
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			attrs.width = display.getWidth();
			attrs.height = display.getHeight();
			window.setAttributes(attrs);
			dialog.show();
		}
	}

	public static void showRightGuide(final Context context, int resId,
			final String key) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"shared_guide_config", Context.MODE_PRIVATE);
		boolean showGuide = prefs.getBoolean(key, true);
		if (showGuide) {
			final BaseDialog dialog = new BaseDialog(context);
			RelativeLayout layout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ImageView iv = new ImageView(context);
			iv.setImageResource(resId);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Mirrors the left guide: the image sits against the right edge, 20 dp in, centred
			// vertically.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = (int) (20 * ViewUtil.density);
			iv.setLayoutParams(lp);
			layout.addView(iv);
			View v = new View(context);
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			layout.addView(v);

			layout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (callback != null) {
						callback.onGuideTouched();
					}
					prefs.edit().putBoolean(key, false).commit();
					dialog.cancel();
					return false;
				}
			});

			dialog.setContentView(layout);

			Window window = dialog.getWindow();
			LayoutParams attrs = window.getAttributes();
			attrs.gravity = Gravity.TOP;
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			attrs.width = display.getWidth();
			attrs.height = display.getHeight();
			window.setAttributes(attrs);
			dialog.show();
		}
	}

	/**
	 * Shows the left exam prompt, then registers a callback that opens the right prompt under the
	 * same key. Trace with the key unset: the left overlay shows; touching it runs the callback,
	 * which sets guideShown true and calls showRightGuide. That call still reads true because the
	 * left listener writes false only after the callback. Touching the right overlay runs the
	 * callback again, but guideShown blocks a third overlay. Both touches store false, so later
	 * calls show nothing.
	 */
	public static void showExamGuide(final Context context) {
		showLeftGuide(context, R.drawable.exam_prompt_text1, "exam_guide");
		setCallback(new GuideCallback() {

			@Override
			public void onGuideTouched() {
				if (!guideShown) {
					guideShown = true;
					showRightGuide(context, R.drawable.exam_prompt_text2,
							"exam_guide");
				}

			}
		});
	}

}
