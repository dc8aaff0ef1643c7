/*
 * A ViewPager tab bar whose children are the tab TextViews, with a thin indicator strip drawn
 * under them. onFinishInflate counts the tabs and works out the indicator inset. onMeasure makes
 * room for the strip, and onDraw paints it at indicatorX. setViewPager takes over the pager's
 * page-change slot, so scroll callbacks move the indicator and selection callbacks recolor the
 * tabs. Each callback is then passed on to the listener given to setOnPageChangeListener. Tab
 * clicks are turned into setCurrentItem calls on the pager. The child count is fixed at inflation,
 * and every child must be a TextView.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ViewUtil;

/**
 * 滑动指示条模块
 */
public class IndicatorLinearLayout extends LinearLayout implements
        ViewPager.OnPageChangeListener {

    /** 指示条高度 */
    private int indicatorHeight = 2;
    /** 指示条左右间距 */
    private int indicatorPadding = 0;

    /**
     * Starts at -1 so that the first setCurrentState(0) call in onFinishInflate always passes the
     * equality check and colors tab 0.
     */
    private int currentIndex = -1;

    private Paint indicatorPaint, dividerPaint;
    private int indicatorColor;
    /**
     * Taken from the child count in onFinishInflate. The padding, tab width and loops all use it,
     * so a layout with no children fails at the first division by zero.
     */
    private int tabCount;

    private Context context;
    private ViewPager viewPager;
    /**
     * Outside listener that gets every pager callback forwarded. It is needed because the pager's
     * own listener slot is taken by this view in setViewPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabWidth; // Tab的宽度
    private int indicatorX; // 指示条的X坐标
    /**
     * Height of the tab row before the strip is added. The indicator and divider are drawn from
     * this y offset downward.
     */
    private int measuredHeight;

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.WHITE);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorLinearLayout, 0, 0);
        // Reads index 0 of the IndicatorLinearLayout styleable and falls back to
        // ThemeColor.themeColor when the attribute is absent.
        indicatorColor = a.getColor(0, ThemeColor.themeColor);
        a.recycle();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setAntiAlias(true);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.parseColor("#ebebeb"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabCount = getChildCount();
        // The inset comes from the screen width, not the measured width. For example, a 1080 px
        // screen with 3 tabs gives 360. If ViewUtil.dip2px(50) returns 150, the padding is (360 -
        // 150) / 3 = 70 px on each side, so the indicator is 360 - 140 = 220 px wide.
        int width = getResources().getDisplayMetrics().widthPixels
                / tabCount;
        indicatorPadding = (width - ViewUtil.dip2px(50)) / tabCount;

        // Highlights the first tab at inflation. getChildAt(0) must be a TextView.
        setCurrentState(0);
    }

    /**
     * onMeasure完了后measurement就有了。只有得到了measurement才能计算指示条的大小。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Adds indicatorHeight (2 px) below the children so that the strip has its own rows to be
        // drawn in.
        int height = getMeasuredHeight() + indicatorHeight;
        // Integer division, so with a 1000 px width and 3 tabs each tab is 333 px and the last
        // pixel is left over.
        tabWidth = width / tabCount;
        setMeasuredDimension(width, height);
    }

    public void updateIndicatorPosition(int position, float positionOffset) {
        // Converts pager progress to pixels. For example, position 1 with offset 0.5 and a
        // tabWidth of 360 gives indicatorX = 540, halfway between tab 1 and tab 2.
        indicatorX = (int) ((position + positionOffset) * tabWidth);
        invalidate();
    }

    /**
     * 绘制指示条和底部分割线
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The indicator spans one tab width, inset by indicatorPadding on both sides, and is
        // placed in the strip added by onMeasure.
        Rect indicatorRect = new Rect(indicatorX + indicatorPadding,
                measuredHeight, indicatorX + tabWidth - indicatorPadding,
                measuredHeight + indicatorHeight);
        canvas.drawRect(indicatorRect, indicatorPaint);
        // draw divider
        Rect divider = new Rect(0, measuredHeight + 1, getMeasuredWidth(),
                measuredHeight + indicatorHeight + 1);
        canvas.drawRect(divider, dividerPaint);
        super.onDraw(canvas);
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the pager that is already attached does nothing, so listeners are not registered
        // twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            // Clears this view from the previous pager so that it stops receiving that pager's
            // scroll events.
            this.viewPager.setOnPageChangeListener(null);
        }
        // The argument must not be null, because getAdapter is called on it before any null check.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        // Stored before the click listeners are installed, because those listeners read the field
        // to drive the pager.
        this.viewPager = viewPager;
        // Titles are copied only for an adapter of type FragmentPagerAdapter. Every child must be a TextView, and the
        // adapter must answer getPageTitle for indices 0 to tabCount - 1.
        if (adapter instanceof FragmentPagerAdapter) {
            for (int i = 0; i < tabCount; i++) {
                TextView v = (TextView) this.getChildAt(i);
                // set up text on ordered
                v.setText(((FragmentPagerAdapter) adapter).getPageTitle(i));
                v.setPadding(0, 8, 0, 8);
            }
        }

        // Takes over the pager's single listener slot. Other code should listen through
        // setOnPageChangeListener on this view instead.
        viewPager.setOnPageChangeListener(this);
        // This click callback only recolors the tabs. Calling setOnSwitchListener later replaces
        // it, but onPageSelected still keeps the colors in sync.
        this.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitch(int currentPosition) {
                setCurrentState(currentPosition);
            }
        });
    }

    private void resetTextColors() {
        for (int i = 0; i < tabCount; i++) {
            TextView v = (TextView) this.getChildAt(i);
            // Gray is used for every tab, and setCurrentState then repaints the selected one.
            v.setTextColor(Color.parseColor("#999999"));
        }
    }

    private void setCurrentState(int currentState) {
        // Repeated calls with the same index do nothing. This makes the second recolor, when both
        // onPageSelected and onSwitch fire for one click, a no-op.
        if (currentIndex != currentState) {
            this.currentIndex = currentState;
            resetTextColors();
            // currentState must be a valid child index that holds a TextView.
            TextView v = (TextView) this.getChildAt(currentState);
            v.setTextColor(ThemeColor.themeColor);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnSwitchListener(final OnSwitchListener listener) {
        // setup tab switch action
        for (int i = 0; i < tabCount; i++) {
            final int index = i;
            this.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // A click on the tab that is already showing returns early, so onSwitch is
                        // not called.
                        if (viewPager.getCurrentItem() ==  index)
                            return;
                        // Changing the item makes the pager call onPageSelected on this view,
                        // which recolors the tabs before onSwitch runs.
                        viewPager.setCurrentItem(index);
                    }
                    if (listener != null) {
                        // Still called when no pager is attached, so the tabs can work as plain
                        // switches.
                        listener.onSwitch(index);
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            // Passed through unchanged, because this view has no use for scroll state.
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // pager scroll
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
        // Runs after the outside listener for every scroll frame, so the indicator follows the
        // finger.
        updateIndicatorPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // current page
        setCurrentState(position);
        // Tabs are recolored before the outside listener hears about the new page.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Gets the index of a clicked tab after the pager, if one is attached, has been moved to it.
     */
    public interface OnSwitchListener {

        public void onSwitch(int currentPosition);
    }

}
