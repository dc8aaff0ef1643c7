/*
 * Lays tabs out side by side at equal widths and tracks two positions. currentItem is the chosen
 * tab, changed by taps or setCurrentItem. scrollPosition and scrollOffset, fed by onPageScrolled,
 * decide where the bar is drawn. The transition listener receives a 0..1 selection share for every
 * tab, both when the selection is set and while a page scrolls. Call setTabs first, then
 * setScrollBar with a height above zero, or no bar is drawn.
 */
package com.obdera.chinaacc.phone.course.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs of equal width over a pager. The selected tab is marked by a bar (set through
 * setScrollBar) that follows the pager's scrolling; an OnTransitionListener recolours the tabs.
 */
public class FixedIndicatorView extends LinearLayout {

    /** Recolours a tab as it becomes selected (percent 1) or unselected (percent 0). */
    public interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /** Told when the user taps a tab. */
    public interface OnItemSelectListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    private OnTransitionListener transitionListener;
    private OnItemSelectListener itemSelectListener;
    private final Paint barPaint = new Paint();
    private int barHeight;
    private int currentItem;
    /**
     * The tab the bar starts from, and how far (0..1) it has moved toward the next tab.
     */
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Clears LinearLayout's not-drawing default so the view is drawn like one that paints
        // itself.
        setWillNotDraw(false);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        updateTabs();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /** The bar under the selected tab: its colour and height in pixels. */
    public void setScrollBar(int color, int height) {
        barPaint.setColor(color);
        barHeight = height;
        invalidate();
    }

    /** Replaces the tabs. */
    public void setTabs(View[] tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the old selection before setCurrentItem overwrites it, so the listener
                    // gets both the new and the previous index.
                    int pre = currentItem;
                    setCurrentItem(position);
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(v, position, pre);
                    }
                }
            });
        }
        // Falls back to tab 0 when the new set has fewer tabs than the old index. The bar position
        // is also reset so it sits under the selected tab.
        if (currentItem >= tabs.length) {
            currentItem = 0;
        }
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
        invalidate();
    }

    /** Follows the pager while it scrolls from position towards position + 1. */
    public void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        if (transitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // The tab at position gets 1 - offset and the next tab gets offset. For example,
                // position 1 with offset 0.3 gives tab 1 0.7, tab 2 0.3 and all others 0.
                // currentItem and the selected state stay unchanged.
                float percent = i == position ? 1 - offset : i == position + 1 ? offset : 0;
                transitionListener.onTransition(getChildAt(i), i, percent);
            }
        }
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.onTransition(getChildAt(i), i, i == currentItem ? 1 : 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn so the bar lies on top of them. The index check keeps
        // a stale scroll position from reaching past the last tab.
        if (barHeight <= 0 || getChildCount() == 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        // Since all tabs are equally wide, moving by offset times one tab's width slides the bar
        // toward the next tab. With 120 px tabs, position 1 and offset 0.5, the bar spans
        // 180..300.
        float left = tab.getLeft() + tab.getWidth() * scrollOffset;
        canvas.drawRect(left, getHeight() - barHeight, left + tab.getWidth(), getHeight(), barPaint);
    }
}
