/*
 * A ScrollView that reports its vertical scroll offset to an optional listener. It does not
 * intercept gestures that are mostly horizontal. Touch positions are tracked from ACTION_DOWN
 * onward.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    // 记录触摸点坐标
    private float lastX;
    /**
     * Total absolute movement on each axis since the last ACTION_DOWN.
     */
    private float totalDx, totalDy;
    private float lastY;
    private OnScrollListener scrollListener;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes the new vertical offset t on every scroll change.
            scrollListener.onScroll(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the totals and the starting point.
                totalDy = totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // For example, moves of (10, 3) and then (8, 2) give totalDx = 18 and totalDy = 5.
                // Horizontal movement wins, so the event is not intercepted.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                // 更新上次触摸点坐标
                lastX = curX;
                lastY = curY;
                // 横向累计滑动大于纵向时不拦截，交给子View处理
                if (totalDx > totalDy) {
                    // Returning false leaves the gesture with the child, for example a horizontal
                    // pager.
                    return false;
                }
                break;
        }

        // Mostly vertical or tied movement is left to ScrollView's normal intercept logic.
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnScrollListener{
        public void onScroll(int scrollY);
    }

}
