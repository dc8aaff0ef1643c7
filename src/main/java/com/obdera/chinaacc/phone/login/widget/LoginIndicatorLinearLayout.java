/*
 * Turns a row of TextView children into a tab bar tied to a ViewPager. The selected tab gets white
 * text on the theme colour, and a bar under the tabs follows page scrolling. setViewPager
 * registers this view as the pager's page-change listener and installs click handlers on the
 * children, so taps move the pager and pager movement moves the bar. Page callbacks are passed on
 * to a listener given through this class's own setOnPageChangeListener. Every child is expected to
 * be a TextView, and the child count is read once in onFinishInflate.
 */
package com.obdera.chinaacc.phone.login.widget;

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
 * 重写LinearLayout,实现类似PageIndicator的功能和目录选择
 */
public class LoginIndicatorLinearLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private android.support.v4.view.ViewPager viewPager;
    //外部设置的页面切换监听
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabWidth;//目录宽度
    /**
     * -1 means nothing is selected yet, so the first setCurrentState(0) always repaints.
     */
    private int selectedIndex = -1;
    private int indicatorHeight = 2;
    private int selectedColor;//指示器颜色
    private int indicatorX;
    private int indicatorInset=0;
    private int tabCount;
    private int indicatorY;
    private Context context;
    private Paint indicatorPaint;
    private Paint linePaint;

    public LoginIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.WHITE);// 默认
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorLinearLayout, 0, 0);
        // Index 0 is the first attribute in the IndicatorLinearLayout styleable; when it is unset,
        // the theme colour is used.
        selectedColor = a.getColor(0, ThemeColor.themeColor);// 默认主色调
        a.recycle();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(this.selectedColor);//设置指示器画笔颜色
        indicatorPaint.setAntiAlias(true);//设置是否抗锯齿

        linePaint = new Paint();
        linePaint.setAntiAlias(true);//设置是否抗锯齿
        linePaint.setColor(this.context.getResources().getColor(R.color.main_color));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabCount = getChildCount();// 目录数量
        // Horizontal gap trimmed from each side of the bar inside its tab. With a 1080-pixel-wide
        // screen, 2 tabs and dip2px(50) returning 150, this is (540 - 150) / 2 = 195. A layout
        // with no children would divide by zero here.
        indicatorInset = (((getResources().getDisplayMetrics().widthPixels / tabCount) - ViewUtil.dip2px(50)) / tabCount);// 指示器偏移量
        setCurrentState(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bar is drawn from height - indicatorHeight down to the bottom edge (height).
        indicatorY = getMeasuredHeight() - indicatorHeight;//指示器Y坐标
        int width = getMeasuredWidth();// 总宽度
        int height = getMeasuredHeight();// 指示器高度
        // Integer division, so with 1080 pixels and 3 tabs each tab is 360 wide, and any remainder
        // is dropped.
        tabWidth = width / tabCount;// Tab宽度为总宽度除以数量
        setMeasuredDimension(width, height);// 不改变
    }

    /**
     * 指示器滑动处理
     */
    public void setIndicatorOffset(int position, float positionOffset) {
        // The position plus the fractional offset, times the tab width. Scrolling halfway from
        // page 1 to page 2 with 540-pixel tabs gives (1 + 0.5) * 540 = 810.
        indicatorX = (int) ((position + positionOffset) * tabWidth);
        invalidate();//刷新视图，这样可以触发onDraw函数
    }

    /**
     * The bar spans from indicatorX + indicatorInset to indicatorX + tabWidth - indicatorInset, so
     * with the numbers above it covers pixels 195 to 345 of the first tab. Both rectangles are
     * drawn before super.onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //参数定义出矩形的左上角的坐标x,y和右下角坐标x1,y1，它们之间连成一个矩形就是长方形
        canvas.drawRect(new Rect(indicatorX+ indicatorInset, indicatorY,  indicatorX+tabWidth- indicatorInset, indicatorY+indicatorHeight), indicatorPaint);
        canvas.drawRect(new Rect(indicatorX, indicatorY,  getMeasuredWidth(), indicatorY), linePaint);
        super.onDraw(canvas);
    }


    /**
     * The pager must not be null and must already have an adapter, otherwise this throws. Calling
     * again with the same pager does nothing; a different pager replaces the old one, whose
     * listener is cleared first.
     */
    public void setViewPager(ViewPager pager) {
        if (this.viewPager != pager) {
            if (this.viewPager != null) {            //清空原有页面更改监听
                this.viewPager.setOnPageChangeListener(null);
            }

            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            this.viewPager = pager;                        //记录当前viewpager

            // Titles are copied only for adapters of type FragmentPagerAdapter. Otherwise the children keep their
            // inflated text.
            if (adapter instanceof FragmentPagerAdapter) {// 如果adapter是FragmentPagerAdapter
                for (int i = 0; i < tabCount; i++) {                                //由适配器获取页面title，然后填充到显示框中
                    TextView textView = (TextView) getChildAt(i);
                    textView.setText(((FragmentPagerAdapter) adapter).getPageTitle(i));
                    textView.setPadding(0, 8, 0, 8);
                }
            }
            // This is the ViewPager's own listener setter, not the one declared in this class,
            // which only stores the external listener.
            pager.setOnPageChangeListener(this);
            // Clicking a tab moves the pager, and when the pager reports it through
            // onPageSelected, setCurrentState runs there as well. The selectedIndex check turns
            // the repeated call into a no-op.
            setOnSwitchListener(new OnTabSwitchListener() {
                @Override
                public void onTabSelected(int which) {
                    setCurrentState(which);
                }
            });
        }
    }

    private void resetTabColors() {
        //设置LinearLayout中所有的View的背景色；
        for (int i = 0; i < tabCount; i++) {                    //将所有显示框的颜色调为默认值
            TextView view = (TextView) getChildAt(i);
            view.setTextColor(Color.parseColor("#999999"));
            view.setBackgroundColor(Color.WHITE);//修改指定下标View的背景色
        }
    }

    private void setCurrentState(int which) {
        if (selectedIndex != which) {                //若要改变状态
            selectedIndex = which;
            resetTabColors();
            TextView tv = (TextView) getChildAt(which);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(ThemeColor.themeColor);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Each child gets its own click handler bound to its index. A click on the page already shown
     * returns early without calling the listener.
     */
    public void setOnSwitchListener(final OnTabSwitchListener listener) {
        //设置OnSwitchListener接口
        for (int i = 0; i < tabCount; i++) {
            final int which = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {                                  //通知viewpager状态改变
                        if (viewPager.getCurrentItem() == which) {
                            return;
                        }
                    viewPager.setCurrentItem(which);
                    }
                    if (listener != null) {                                                //执行接口方法
                        listener.onTabSelected(which);
                    }
                }
            });
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        setIndicatorOffset(position, positionOffset);
    }

    @Override
    public void onPageSelected(int which) {
        setCurrentState(which);
        if (pageChangeListener != null){
            pageChangeListener.onPageSelected(which);
        }
    }

    //标签切换回调
    public interface OnTabSwitchListener {
        void onTabSelected(int which);
    }
}
