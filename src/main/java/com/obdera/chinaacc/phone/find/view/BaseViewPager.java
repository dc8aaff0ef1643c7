/*
 * A ViewPager whose swipe paging can be switched off at run time.
 */
package com.obdera.chinaacc.phone.find.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollable = true;

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false the pager never takes a gesture from its children; onTouchEvent
        // is not overridden, so touches that reach the pager directly can still page.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
