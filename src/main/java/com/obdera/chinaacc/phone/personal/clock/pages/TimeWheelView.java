/*
 * A number wheel that draws the current item in the middle with up to two neighbours above and
 * below, and moves by whole items as the finger drags vertically. NumberRange supplies the item
 * count and the text for each index. setCurrentItem is the only place the index changes: it wraps
 * when cyclic, drops out-of-range values otherwise, and notifies listeners only on a real change.
 */
package com.obdera.chinaacc.phone.personal.clock.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.clock.adapter.NumberRange;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间滚轮: 显示当前项及上下各两项, 上下拖动换项
 */
public class TimeWheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private NumberRange adapter;
    private boolean cyclic;
    /**
     * Starts at 0 and is not reset by setAdapter, so a new adapter shorter than the old one can
     * leave it past the end.
     */
    private int currentItem;
    /**
     * The y position from which the next whole-item step is measured; it moves by whole items
     * only, so any leftover drag carries over.
     */
    private float lastY;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.clock_item_hight);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.clock_item_textsize));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumberRange adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** 背景样式: 1 为小时滚轮, 其他为分钟滚轮 */
    public void setBackgroundStyle(int style) {
        setBackgroundResource(style == 1 ? R.drawable.clock_wheel_bg : R.drawable.clock_wheel_gray_bg);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or an empty one, the call is ignored and listeners are not notified.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        if (cyclic) {
            // With count 60, an index of -1 wraps to 59 and 61 wraps to 1.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // When not cyclic, an out-of-range step is dropped, so dragging past either end leaves
            // the wheel on the first or last item.
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height; with an item height of 40 px that is 200 px, which
        // resolveSize may shrink to fit the parent's limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        float centerY = getHeight() / 2f;
        // VISIBLE_ITEMS / 2 is 2, so the offsets run from -2 to 2 around the current item.
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centers each line of text on its row's
            // center line.
            float y = centerY + offset * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getFormatted(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // With an item height of 40, a drag of 95 px upward gives 2 steps and moves lastY
                // by 80, leaving 15 px for the next move; downward drags give negative steps, and
                // the int cast rounds toward zero.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
        }
        // Up, cancel and other actions go to the base class, so releasing the finger does not snap
        // or fling the wheel.
        return super.onTouchEvent(event);
    }
}
