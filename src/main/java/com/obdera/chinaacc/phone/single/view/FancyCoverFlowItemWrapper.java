/*
 * Wraps one child view and, when reflection is on, grows taller to hold a mirrored copy below it.
 * onMeasure adds the gap and the reflection height, and onLayout pins the child at the top.
 * dispatchDraw then paints the flipped copy into the space left below.
 */
package com.obdera.chinaacc.phone.single.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one card of a FancyCoverFlow; with reflection on it also draws the lower part of the card
 * upside down below it, reflectionGap apart, reflectionRatio of its height.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {

	private boolean reflectionEnabled;
	private int reflectionGap;
	private float reflectionRatio;

	public FancyCoverFlowItemWrapper(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
		// The measured height depends on this flag, so a new layout pass is requested. Gap and
		// ratio changes take effect at the next measure.
		requestLayout();
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
	}

	public void setReflectionRatio(float reflectionRatio) {
		this.reflectionRatio = reflectionRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
		int height = child.getMeasuredHeight();
		if (reflectionEnabled) {
			// Example: a 200 px tall child with gap 20 and ratio 0.4 gives 200 + 20 + 80 = 300 px.
			height += reflectionGap + (int) (child.getMeasuredHeight() * reflectionRatio);
		}
		setMeasuredDimension(child.getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (reflectionEnabled && getChildCount() > 0) {
			View child = getChildAt(0);
			int height = child.getHeight();
			canvas.save();
			// Clipped to the band below the gap. The translate by 2h+gap and the flip map child
			// row y to 2h+gap−y, so the child's bottom (y = h) lands at h+gap and only its lower
			// ratio part fits. save/restore keeps clip and transform from leaking.
			canvas.clipRect(0, height + reflectionGap, getWidth(), getHeight());
			canvas.translate(0, 2 * height + reflectionGap);
			canvas.scale(1, -1);
			child.draw(canvas);
			canvas.restore();
		}
	}
}
