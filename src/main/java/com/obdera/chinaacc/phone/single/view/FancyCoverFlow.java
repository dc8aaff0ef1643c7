package com.obdera.chinaacc.phone.single.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The cards of the daily practice in a row (a Gallery); CoverFlowAdapter wraps each card in a
 * FancyCoverFlowItemWrapper that draws its reflection when reflection is on.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * Reflection is off by default. The gap is in pixels. The ratio is the part of a card's height
	 * mirrored below it: 0.4 of a 200px card is 80px.
	 */
	private boolean reflectionEnabled = false;
	private int reflectionGap = 20;
	private float reflectionRatio = 0.4f;

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isReflectionEnabled() {
		return reflectionEnabled;
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
	}

	public int getReflectionGap() {
		return reflectionGap;
	}

	public float getReflectionRatio() {
		return reflectionRatio;
	}
}
