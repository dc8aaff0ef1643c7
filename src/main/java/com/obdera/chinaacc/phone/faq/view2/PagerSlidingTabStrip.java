/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager installs the internal page
 * listener and calls updateTabs, which builds one tab per page: an ImageButton when the adapter
 * implements TabIconProvider, otherwise a text tab with a hidden underline. InternalPageListener
 * records currentPosition, scrolls the active tab to scrollOffset pixels from the left, highlights
 * the selected text tab and forwards each event to the optional pageChangeListener. Only
 * currentPosition is saved in instance state.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColor;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Sole child of the scroll view. A child's index equals its page position because each tab is
     * inserted at its page index.
     */
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Page count from the last updateTabs call; the styling loops use it instead of the
     * container's child count.
     */
    private int tabCount;

    private final InternalPageListener internalPageListener = new InternalPageListener();
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last page reported by the pager. During a drag this is the left page of the swipe.
     */
    private int currentPosition = 0;

    private boolean textAllCaps = true;

    private int scrollOffset = 52;// 标签页滚动时的偏移量
    /**
     * Used as raw pixels, without density conversion.
     */
    private int tabPaddingHorizontal = 20;// 标签页的左右 padding

    /**
     * Starts in sp and becomes pixels in the constructor; setTextSize replaces it with a pixel
     * value.
     */
    private int tabTextSize = 15;
    /**
     * Opaque grey for unselected tabs; the selected tab uses the theme color.
     */
    private int tabTextColor = 0xff666666;

    private int lastScrollX = 0;

    private boolean needUnderline = true;

    /**
     * 由适配器实现, 为标签页提供图标
     */
    public interface TabIconProvider {

        /**
         * @return the icon resource id.
         */
        int getIconResId(int position);

    }

    @SuppressLint("NewApi")
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab container to the strip's width when the tabs are
        // narrower than it.
        setFillViewport(true);
        setWillNotDraw(false);
        // setOverScrollMode exists only from API 9, the first level above FROYO.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp and sp to pixels. At density 2.0, 52dp becomes 104px and 15sp becomes 30px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);
    }

    public boolean getNeedUnderline() {
        return needUnderline;
    }

    public void setNeedUnderline(boolean needUnderline) {
        this.needUnderline = needUnderline;
    }

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        // A pager without an adapter throws IllegalStateException, because updateTabs reads the
        // page count from the adapter.
        if (vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This replaces any listener set directly on the pager, so outside code receives page
        // events only through setOnPageChangeListener.
        viewPager.setOnPageChangeListener(internalPageListener);
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void updateTabs() {
        // Rebuilds every tab from the adapter, so call it again after the adapter's pages change.
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getIconResId(i));
            } else {
                CharSequence title = viewPager.getAdapter().getPageTitle(i);
                // A null page title becomes an empty tab label.
                addTextTab(i, title == null ? "" : title.toString());
            }
        }
        updateTabStyles();
        // Scrolling waits for the next layout pass, when tab left edges are measured. The listener
        // removes itself, so it runs once per updateTabs call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, JELLY_BEAN, so older
                // levels use the older method name.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                currentPosition = viewPager.getCurrentItem();
                scrollToTab(currentPosition, 0);
            }
        });
    }

    private void addTextTab(int position, String title) {
        // A text tab is a vertical LinearLayout with the TextView as child 0 and a 4px underline
        // as child 1. highlightTab and updateTabStyles rely on that order.
        LinearLayout tabLayout = new LinearLayout(getContext());
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);// 设置垂直居中
        tabLayout.setOrientation(LinearLayout.VERTICAL);// 纵向排列, 下划线位于文字下方
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setPadding(0, 15, 0, 10);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        View underline = new View(getContext());
        underline.setBackgroundColor(ThemeColor.themeColor);
        tabLayout.addView(tab, textParams);
        tabLayout.addView(underline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        underline.setVisibility(View.GONE);
        addTab(position, tabLayout);
    }

    private void addIconTab(int position, int resId) {
        // Icon tabs are not LinearLayouts, so styling and highlighting skip them.
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }

    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own position; false switches the page without smooth
                // scrolling.
                viewPager.setCurrentItem(position, false);
            }
        });

        // This replaces the tab view's padding: tabPaddingHorizontal pixels left and right, and 1
        // pixel on top.
        tabView.setPadding(tabPaddingHorizontal, 1, tabPaddingHorizontal, 0);

        tabsContainer.addView(tabView, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof LinearLayout) {
                LinearLayout tabLayout = (LinearLayout) v;
                highlightTab(this.currentPosition);
                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ((TextView) tabLayout.getChildAt(0)).setAllCaps(true);
                    } else {
                        ((TextView) tabLayout.getChildAt(0)).setText(((TextView) tabLayout.getChildAt(0)).getText().toString());
                    }
                }
            }
        }
    }

    private void scrollToTab(int tabPosition, int positionOffset) {
        if (tabCount == 0) {
            return;
        }
        // The target is the tab's left edge plus the drag offset. Every case except the first tab
        // at rest subtracts scrollOffset, so the active tab sits that far in from the left. With
        // scrollOffset at 104px, a tab at rest whose left edge is 300 gives 196, and tab 0 at rest
        // gives 0.
        int newScrollX = tabsContainer.getChildAt(tabPosition).getLeft() + positionOffset;
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;// 设置偏移
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    // 高亮标签页
    private void highlightTab(int position) {
        // The selected tab gets the theme color and a visible underline, and the others get the
        // tab text color with the underline hidden. Underlines are only touched while
        // needUnderline is true.
        for (int tabPosition = 0; tabPosition < this.tabCount; tabPosition++) {
            if (!(tabsContainer.getChildAt(tabPosition) instanceof LinearLayout)) {
                continue;
            }
            TextView tab = (TextView) ((LinearLayout) tabsContainer.getChildAt(tabPosition)).getChildAt(0);
            if (tabPosition == position) {
                tab.setTextColor(ThemeColor.themeColor);
                // Both branches set the same size, so selection changes only the color and the
                // underline.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                if (getNeedUnderline()) {
                    ((LinearLayout) tabsContainer.getChildAt(tabPosition)).getChildAt(1).setVisibility(View.VISIBLE);
                }
            } else {
                tab.setTextColor(tabTextColor);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                if (getNeedUnderline()) {
                    ((LinearLayout) tabsContainer.getChildAt(tabPosition)).getChildAt(1).setVisibility(View.GONE);
                }
            }
        }
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * Takes a size in pixels and restyles the tabs at once.
     */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public int getTextSize() {
        return tabTextSize;
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public int getTextColor() {
        return tabTextColor;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast needs state produced by onSaveInstanceState. Only currentPosition is restored
        // before the layout is requested.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = currentPosition;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel wrote them: the parent state first, then
            // the position.
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            if (tabsContainer.getChildCount() > 0) {
                // The scroll offset is the page offset fraction times the width of the tab at
                // position. For example, 0.5 across a 200px tab gives 100px, so the strip follows
                // the swipe.
                scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling settles, the strip snaps to the selected tab with no drag offset.
                scrollToTab(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
            highlightTab(currentPosition);
        }
    }

}
