/*
 * Slides up to three views (top, bottom, right) together by 80 px along their edge over 500 ms.
 * bindViews must run first: it stores the views and attaches listeners that set each view's
 * visibility when its animation ends. slideIn and slideOut then start the matching animation on
 * every non-null view, all in the same call, so they run in parallel. Each animation object is
 * created once per instance and reused on every call.
 */
package com.obdera.baseplayer.anim;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.baseplayer.listener.HideAnimationListener;
import com.obdera.baseplayer.listener.ShowAnimationListener;

public class SlideAnimator {

    private TranslateAnimation slideInFromTop;
    private TranslateAnimation slideOutToTop;
    private TranslateAnimation slideOutToRight;
    private TranslateAnimation slideInFromRight;
    private TranslateAnimation slideInFromBottom;
    private TranslateAnimation slideOutToBottom;

    private View topView;
    private View rightView;
    private View bottomView;

    /**
     * TranslateAnimation's four-float form takes fromX, toX, fromY, toY in pixels. For example,
     * slideInFromTop moves from y = -80 to 0, so it starts 80 px above the view's laid-out place.
     * Each out animation mirrors its in animation and ends 80 px away.
     */
    public SlideAnimator() {
        if (slideInFromTop == null) {
            slideInFromTop = new TranslateAnimation(0, 0, -80, 0);
            slideInFromTop.setDuration(500);
        }
        if (slideOutToTop == null) {
            slideOutToTop = new TranslateAnimation(0, 0, 0, -80);
            slideOutToTop.setDuration(500);
        }
        if (slideInFromRight == null) {
            slideInFromRight = new TranslateAnimation(80, 0, 0, 0);
            slideInFromRight.setDuration(500);
        }
        if (slideOutToRight == null) {
            slideOutToRight = new TranslateAnimation(0, 80, 0, 0);
            slideOutToRight.setDuration(500);
        }
        if (slideInFromBottom == null) {
            slideInFromBottom = new TranslateAnimation(0, 0, 80, 0);
            slideInFromBottom.setDuration(500);
        }
        if (slideOutToBottom == null) {
            slideOutToBottom = new TranslateAnimation(0, 0, 0, 80);
            slideOutToBottom.setDuration(500);
        }
    }

    /**
     * The parameter order is top, bottom, right. An Animation holds only one listener, so binding
     * again replaces the previous view's listener. A null view is skipped, and its animations keep
     * any listener set earlier.
     */
    public void bindViews(View top, View bottom, View right) {
        this.topView = top;
        this.rightView = right;
        this.bottomView = bottom;

        if (rightView != null) {
            slideOutToRight.setAnimationListener(new HideAnimationListener(
                    rightView));
            slideInFromRight.setAnimationListener(new ShowAnimationListener(
                    rightView));
        }
        if (topView != null) {
            slideOutToTop.setAnimationListener(new HideAnimationListener(
                    topView));
            slideInFromTop.setAnimationListener(new ShowAnimationListener(
                    topView));
        }
        if (bottomView != null) {
            slideOutToBottom.setAnimationListener(new HideAnimationListener(
                    bottomView));
            slideInFromBottom.setAnimationListener(new ShowAnimationListener(
                    bottomView));
        }

    }

    /**
     * Before bindViews, all three views are null and this does nothing.
     */
    public void slideIn() {
        if (bottomView != null) {
            bottomView.startAnimation(slideInFromBottom);
        }
        if (topView != null) {
            topView.startAnimation(slideInFromTop);
        }
        if (rightView != null) {
            rightView.startAnimation(slideInFromRight);
        }
    }

    /**
     * At the end of each animation, HideAnimationListener makes the view INVISIBLE, so it keeps
     * its layout space.
     */
    public void slideOut() {
        if (bottomView != null) {
            bottomView.startAnimation(slideOutToBottom);
        }
        if (topView != null) {
            topView.startAnimation(slideOutToTop);
        }
        if (rightView != null) {
            rightView.startAnimation(slideOutToRight);
        }
    }
}
