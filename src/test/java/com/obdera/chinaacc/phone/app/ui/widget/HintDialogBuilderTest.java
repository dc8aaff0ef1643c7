/*
 * Builds hint dialogs with HintDialogBuilder and checks what they show and when they close by
 * themselves, moving the paused main looper's clock forward with idle. The default style is gone
 * by 2.1 s; style 1 still shows at 2.1 s and is gone by 3.6 s.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A hint shows its icon and message, and goes away by itself: later with style 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HintDialogBuilderTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Each test gets a fresh Activity as the dialogs' context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void showsItsMessageAndGoesAway() {
		Dialog dialog = new HintDialogBuilder(activity).setIcon(R.drawable.dot_normal)
				.setMessageRes(R.string.guide_start).show();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// find returns the first TextView depth first, which must be the message.
		assertEquals(activity.getString(R.string.guide_start), find(root, TextView.class).getText()
				.toString());
		assertTrue(find(root, ImageView.class) != null);
		idle(2100);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void styleOneStaysLonger() {
		// Icon 0 leaves no ImageView at all in the dialog's views.
		Dialog dialog = new HintDialogBuilder(activity).setIcon(0).setStyle(1)
				.setText("No network").display();
		assertEquals(null, find(dialog.getWindow().getDecorView(), ImageView.class));
		idle(2100);
		assertTrue(dialog.isShowing());
		idle(1500);
		assertFalse(dialog.isShowing());
	}

	private static void idle(long ms) {
		// idleFor moves the looper clock on and runs what falls due, so the delayed closing
		// happens without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Depth first, the root itself first; null when no view of the type is found.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
