/*
 * A drop-down popup showing the items of menu_pop_layout. After the first layout pass, a listener
 * reads the widths of the first two items, stores the larger and smaller in static fields, and
 * sets every item to the larger width. showAtAnchor pads the menu using the anchor's parent
 * padding and the anchor's width, then shows it below the anchor. setOnItemClickListener reports
 * each item's child index.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.ViewUtil;

public class MenuPopupWindow extends PopupWindow {
    /**
     * maxWidth and minWidth are static, so values measured by one popup are shared by every
     * instance.
     */
    private static int maxWidth;
    private static int minWidth;
    private static int offset = 2;
    private LinearLayout menuLayout;

    public MenuPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public void showAtAnchor(View anchorView) {
        positionPopup(anchorView);
        showAsDropDown(anchorView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only children present at call time get a click handler. The reported position is the
        // child index.
        for (int index = 0; index < this.menuLayout.getChildCount(); index++) {
            final View child = this.menuLayout.getChildAt(index);
            final int i = index;
            child.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(MenuPopupWindow.this.menuLayout, child, i);
                    }
                }
            });
        }
    }

    /**
     * Starts from 0, so an empty array, or one with no positive value, yields 0.
     */
    private int findMax(int[] array) {
        int max = 0;
        for (int temp = 0; temp < array.length; temp++) {
            int value = array[temp];
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Starts from the screen width, so the result never exceeds it. An empty array yields the
     * screen width.
     */
    private int findMin(int[] array) {
        int min = ViewUtil.screenWidth;
        for (int temp = 0; temp < array.length; temp++) {
            int value = array[temp];
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private void initView(Context context) {
        this.menuLayout = (LinearLayout) View.inflate(context, R.layout.menu_pop_layout, null);
        // Passing null means the first layout pass only resizes the items and does not reposition
        // them.
        measureAfterLayout(null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setContentView(this.menuLayout);
    }

    // Once laid out, gives all items the widest item's width and repositions for the anchor.
    private void measureAfterLayout(final View anchor) {
        // The catch covers only registering the listener, not its later run, which reads child 1
        // and so needs at least two items.
        try {
            final View firstChild = this.menuLayout.getChildAt(0);
            firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    int[] widths = new int[]{firstChild.getMeasuredWidth(), MenuPopupWindow.this.menuLayout.getChildAt(1).getMeasuredWidth()};
                    MenuPopupWindow.maxWidth = MenuPopupWindow.this.findMax(widths);
                    MenuPopupWindow.minWidth = MenuPopupWindow.this.findMin(widths);
                    MenuPopupWindow.this.resizeChildren();
                    if (anchor != null) {
                        MenuPopupWindow.this.positionPopup(anchor);
                    }
                    // The listener removes itself, so each registration runs once.
                    firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: parent right padding 16 and anchor width 80 give horizontalPadding 36. maxWidth 200
     * and minWidth 150 give diff 25 - 2 = 23, so the right padding is 13. The top padding is the
     * parent's bottom padding minus 10 px.
     */
    private void positionPopup(View anchorView) {
        View parent = (View) anchorView.getParent();
        int horizontalPadding = parent.getPaddingRight() + (anchorView.getMeasuredWidth() / 4);
        int diff = ((maxWidth - minWidth) / 2) - offset;
        // diff is negative when the widths differ by at most 3, including before any measurement,
        // when both are 0. In that case another layout listener is registered with the anchor, and
        // it calls this method again after measuring.
        if (diff < 0) {
            measureAfterLayout(anchorView);
        } else {
            this.menuLayout.setPadding(0, parent.getPaddingBottom() - 10, horizontalPadding - diff, 0);
        }
    }

    private void resizeChildren() {
        for (int i = 0; i < this.menuLayout.getChildCount(); i++) {
            // Sets each item's layout width to the shared maxWidth.
            this.menuLayout.getChildAt(i).getLayoutParams().width = maxWidth;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }
}
