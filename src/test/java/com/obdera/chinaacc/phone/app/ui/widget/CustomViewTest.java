/*
 * Lays out a score dial inside a Robolectric activity at a fixed 360 by 360 pixels, then draws it
 * onto an off-screen bitmap before any score has been given. The test passes only if drawing copes
 * with a score that was never set.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The study report's score dial (CustomView). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewTest {

	/** The dial is laid out and drawn before its score arrives: it draws without a score. */
	@Test
	public void drawsBeforeTheScoreIsSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomView dial = new CustomView(activity);
		// EXACTLY specs force a measured size of 360 in both directions, so layout and the 360 by
		// 360 bitmap canvas match and onDraw sees the size the dial would have on screen.
		dial.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
		dial.layout(0, 0, 360, 360);
		// before the mend, parsing the still empty score threw NumberFormatException here
		dial.draw(new Canvas(Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
	}
}
