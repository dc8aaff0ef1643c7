/*
 * Animation callback that hides its view once the animation ends; SlideAnimator attaches it to the
 * slide-out animations.
 */
package com.obdera.baseplayer.listener;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
    private View view;

    public HideAnimationListener(View view) {
        this.view = view;
    }

    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        // INVISIBLE rather than GONE, so the surrounding layout does not shift.
        view.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
