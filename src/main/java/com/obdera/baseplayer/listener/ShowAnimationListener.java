/*
 * Animation callback that makes its view VISIBLE when the animation ends; SlideAnimator attaches
 * it to the slide-in animations, as the counterpart of HideAnimationListener.
 */
package com.obdera.baseplayer.listener;

import android.view.View;
import android.view.animation.Animation;

public class ShowAnimationListener implements Animation.AnimationListener {
	private View view;

	public ShowAnimationListener(View view) {
		this.view = view;
	}

	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
