/*
 * Puts a 100 by 50 target at (40, 60) in a FrameLayout, shows a guide over it with one component
 * anchored below the target and fitted to its start, then checks where the component sits in the
 * window and that a touch removes the mask and calls the listener's shown and dismissed in that
 * order.
 */
package com.obdera.chinaacc.phone.app.widget.guideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A guide sits over the activity, places its component by the target and goes at a touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideTest {
	/**
	 * The listener appends to it; comparing the whole string checks both calls and their order.
	 */
	private final StringBuilder events = new StringBuilder();
	/**
	 * Set in createView, so the test can measure the component after the guide has shown it.
	 */
	private View label;

	@Test
	public void placesTheComponentBelowTheTargetAndDismissesOnTouch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(activity);
		View target = new View(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 50);
		lp.leftMargin = 40;
		lp.topMargin = 60;
		content.addView(target, lp);
		activity.setContentView(content);
		// Lays out the activity so the target has a window position before the guide reads it.
		shadowOf(Looper.getMainLooper()).idle();

		GuideBuilder builder = new GuideBuilder().setTargetView(target).setAlpha(150)
				.setHighTargetPaddingBottom(10).setAutoDismiss(true);
		builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
			@Override
			public void onShown() {
				events.append("shown ");
			}

			@Override
			public void onDismiss() {
				events.append("dismissed");
			}
		});
		builder.addComponent(new GuideComponent() {
			@Override
			public View createView(LayoutInflater inflater) {
				label = new TextView(inflater.getContext());
				// Gives the empty label a width of its own.
				label.setMinimumWidth(20);
				return label;
			}

			@Override
			public int getGravity() {
				return ANCHOR_BOTTOM;
			}

			@Override
			public int getPadding() {
				// FIT_START lines up the left edges, so label x must equal target x.
				return FIT_START;
			}

			@Override
			public int getOffsetX() {
				return 0;
			}

			@Override
			public int getOffsetY() {
				return 0;
			}
		});
		Guide guide = builder.createGuide();
		guide.setCheckLocationInWindow(true);
		guide.show(activity);
		shadowOf(Looper.getMainLooper()).idle();

		int[] targetAt = new int[2];
		int[] labelAt = new int[2];
		target.getLocationInWindow(targetAt);
		label.getLocationInWindow(labelAt);
		assertEquals(targetAt[0], labelAt[0]);
		assertEquals(targetAt[1] + 50 + 10, labelAt[1]);

		// The label sits directly in the mask view; a touch at (5, 5) lies outside the target,
		// which starts at x 40 and y 60.
		View mask = (View) label.getParent();
		long t = SystemClock.uptimeMillis();
		mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// No parent left means the guide has taken the mask off the window.
		assertTrue(mask.getParent() == null);
		assertEquals("shown dismissed", events.toString());
	}
}
