/*
 * SlideBottom moves the view from one screen height below its place up to its laid-out position
 * over the given duration in milliseconds.
 */
package com.obdera.chinaacc.phone.scan.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框弹出时的动画效果。
 */
public enum DialogAnimation {
	/** 从底部滑入 */
	SlideBottom;

	public void start(View view, long duration) {
		float height = view.getResources().getDisplayMetrics().heightPixels;
		ObjectAnimator.ofFloat(view, "translationY", height, 0).setDuration(duration).start();
	}
}
