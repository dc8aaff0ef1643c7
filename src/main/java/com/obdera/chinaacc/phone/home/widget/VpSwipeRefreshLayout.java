/*
 * Swipe-to-refresh layout that stops intercepting a gesture once it turns horizontal, leaving it
 * to a child such as a ViewPager. That decision holds for the rest of the gesture, until the next
 * down, up or cancel.
 */
package com.obdera.chinaacc.phone.home.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 加入ViewPager的SwipeRefreshLayout
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX;

    private float downY;

    private boolean horizontalDrag;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int actionCode = event.getAction();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(horizontalDrag) {
                    return false;
                }
                float moveY = event.getY();
                float moveX = event.getX();

                // A move counts as horizontal when its x travel exceeds the touch slop and is at
                // least its y travel: with a slop of 16, dx 30 and dy 10 qualifies, dx 12 does
                // not. Every other case falls through to the normal refresh handling.
                if(Math.abs(moveX - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(moveX - downX) >= Math.abs(moveY - downY)) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
