/*
 * A tab bar with an indicator strip, built for LazyViewPager rather than ViewPager. The inflated
 * children are TextView tabs, and a colored bar is drawn in an extra strip below them.
 * setLazyViewPager registers this view as the pager's page-change listener, so scroll offsets move
 * the bar and selections recolor the tabs. Every callback is passed on to the listener set through
 * setOnPageChangeListener. Clicking a tab calls setCurrentItem on the pager.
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
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.LazyViewPager;

/**
 * 滑动指示条模块，惰性加载
 */
public class LazyIndicatorLinearLayout extends LinearLayout implements
        LazyViewPager.OnPageChangeListener {

    /** 指示条高度 */
    private int indicatorHeight = 2;
    /** 指示条左右间距 */
    private int indicatorPadding = 0;

    /**
     * The value -1 matches no tab index, so setCurrentState(0) during inflation always applies the
     * highlight.
     */
    private int currentIndex = -1;

    private Paint indicatorPaint, dividerPaint;
    private int indicatorColor;
    /**
     * Set once from getChildCount in onFinishInflate. The width math divides by it, so zero
     * children throws ArithmeticException.
     */
    private int tabCount;

    private Context context;
    private LazyViewPager lazyViewPager;
    /**
     * Gets the forwarded pager callbacks, because this view occupies the pager's listener slot.
     */
    private LazyViewPager.OnPageChangeListener pageChangeListener;
    private int tabWidth; // Tab的宽度
    private int indicatorX; // 指示条的X坐标
    /**
     * The children's height before the strip is added. It serves as the top y of both painted
     * rectangles.
     */
    private int measuredHeight;

    public LazyIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.WHITE);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorLinearLayout, 0, 0);
        // Reads index 0 of the IndicatorLinearLayout styleable, defaulting to
        // ThemeColor.themeColor.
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
        // Per-tab width taken from the screen width. For example, 720 px and 2 tabs give 360. If
        // ViewUtil.dip2px(50) returns 100, the inset is (360 - 100) / 2 = 130 px on each side.
        int width = getResources().getDisplayMetrics().widthPixels
                / tabCount;
        indicatorPadding = (width - ViewUtil.dip2px(50)) / tabCount;

        // Colors tab 0 as selected once the children exist. Child 0 must be a TextView.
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
        // Grows the view by indicatorHeight so that the bar is drawn below the tabs, not over
        // them.
        int height = getMeasuredHeight() + indicatorHeight;
        // Integer division of the measured width. It also sets the step used by
        // updateIndicatorPosition.
        tabWidth = width / tabCount;
        setMeasuredDimension(width, height);
    }

    public void updateIndicatorPosition(int position, float positionOffset) {
        // For example, position 0 with offset 0.25 and a tabWidth of 400 gives an indicatorX of
        // 100.
        indicatorX = (int) ((position + positionOffset) * tabWidth);
        invalidate();
    }

    /**
     * 绘制指示条和底部分割线
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The bar's left and right edges are indicatorX plus or minus the inset, spanning one tab
        // width.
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

    public void setLazyViewPager(LazyViewPager viewPager) {
        // Reattaching the same pager returns at once and leaves the listeners as they are.
        if (this.lazyViewPager == viewPager) {
            return;
        }
        if (this.lazyViewPager != null) {
            // Detaches this view from the old pager before switching.
            this.lazyViewPager.setOnPageChangeListener(null);
        }
        // A null argument fails here, before the adapter check.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        // Assigned before the click handlers are installed, because they consult this field on
        // every click.
        this.lazyViewPager = viewPager;
        // Titles are filled only for an adapter of type FragmentPagerAdapter. Children must be TextViews, and the
        // adapter must cover every tab index.
        if (adapter instanceof FragmentPagerAdapter) {
            for (int i = 0; i < tabCount; i++) {
                TextView v = (TextView) this.getChildAt(i);
                // set up text on ordered
                v.setText(((FragmentPagerAdapter) adapter).getPageTitle(i));
                v.setPadding(0, 8, 0, 8);
            }
        }

        // Registers this view as the pager's listener. Other observers should use this class's
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        // The default switch callback only updates the tab colors. A later setOnSwitchListener
        // call replaces it.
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
            // Resets all tabs to gray before the selected one is repainted.
            v.setTextColor(Color.parseColor("#999999"));
        }
    }

    private void setCurrentState(int currentState) {
        // Skips the work when the index has not changed. This makes the duplicate call, from
        // onPageSelected and then onSwitch, harmless.
        if (currentIndex != currentState) {
            this.currentIndex = currentState;
            resetTextColors();
            // The index must name an existing TextView child.
            TextView v = (TextView) this.getChildAt(currentState);
            v.setTextColor(ThemeColor.themeColor);
        }
    }

    public void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnSwitchListener(final OnSwitchListener listener) {
        // setup tab switch action
        for (int i = 0; i < tabCount; i++) {
            final int index = i;
            this.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lazyViewPager != null) {
                        // Clicking the tab that is already showing does nothing and does not call
                        // onSwitch.
                        if (lazyViewPager.getCurrentItem() == index) {
                            return;
                        }
                        // Moving the pager triggers onPageSelected on this view, so the colors
                        // change before onSwitch.
                        lazyViewPager.setCurrentItem(index);
                    }
                    if (listener != null) {
                        // Runs even without an attached pager.
                        listener.onSwitch(index);
                    }
                }
            });
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // pager scroll
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // The bar moves after the outside listener is notified, on each scroll frame.
        updateIndicatorPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // current page
        setCurrentState(position);
        // The highlight is updated before the outside listener sees the selection.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Gets the clicked tab index after the pager, if any, has moved to it.
     */
    public interface OnSwitchListener {

        public void onSwitch(int currentPosition);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            // Only passed on to the outside listener. The indicator does not react to state
            // changes.
            pageChangeListener.onPageScrollStateChanged(state);
        }
	}

}
