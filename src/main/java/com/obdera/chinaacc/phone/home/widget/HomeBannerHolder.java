/*
 * Shows a banner carousel in a ViewPager with one dot per banner and advances it every 5000 ms.
 * The constructor inflates and sizes the pager, ties the timer to the view's attachment and starts
 * a load, and the loader's callbacks create the dots, store the data and install the loader itself
 * as the adapter. The adapter is treated as having one wrap-around page at each end, which the
 * page listener swaps for its real twin and maps to dot indexes.
 */
package com.obdera.chinaacc.phone.home.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.BannerDataLoader;
import com.obdera.chinaacc.phone.course.model.Category;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.util.DeviceInfo;

import java.util.List;

/**
 * 首页轮播条图片
 */
public class HomeBannerHolder extends ExpandableItem<Object, Object> {

    private int pointIndex = 0; // 当前选中的轮播点

    /* 首页轮播条viewpage */
    ViewPager viewPager;

    /* 轮播点容器 */
    private LinearLayout pointGroup;

    Handler handler = new Handler();
    //banner数据
    List<Category> banners;

    int currentIndex;

    boolean userScrolling = false;

    private Context context;

    /**
     * Posts itself again 5000 ms later on each normal run. onPageScrolled sets userScrolling for
     * any pager movement, so a tick that follows a move only clears the flag and waits one more
     * period. The next item wraps by banners.size(): with current item 2 and three banners it goes
     * to 0.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!userScrolling) {
                    currentIndex = (viewPager.getCurrentItem() + 1) % banners.size();
                    viewPager.setCurrentItem(currentIndex, true);
                    handler.postDelayed(this, 5000);
                } else {
                    userScrolling = false;
                    handler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public HomeBannerHolder(Context context) {
        super(View.inflate(context, R.layout.home_top_banner_view, null));
        pointGroup = (LinearLayout) view.findViewById(R.id.ll_point_group);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Height is a quarter of the screen width, so a 1080 px wide screen gives a 270 px tall
        // pager.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceInfo.getScreenWidth(context) / 4);
        viewPager.setLayoutParams(params);
        this.context = context;
        // The timer runs only while the view is attached: attaching restarts it, removing any
        // pending copy first, when there is more than one banner, and detaching cancels it.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (banners != null && banners.size() > 1) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, 5000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(autoScrollTask);
            }
        });
        loadBanners(context);
    }

    void loadBanners(Context context) {
        BannerDataLoader loader = new BannerDataLoader(context) {

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Two of the adapter's pages are the wrap-around ends, so a count of 5 yields 3
                // dots.
                int count = getCount() - 2;
                createPoints(count);
                banners = (List<Category>) getData();
                setupAdapter(this);
            }

            @Override
            public void onError(Throwable t) {
                // On failure the adapter is still installed if an earlier load set banners;
                // otherwise setupAdapter does nothing.
                super.onError(t);
                setupAdapter(this);
            }
        };
        loader.reload();
    }

    void setupAdapter(BannerDataLoader loader) {
        if (banners != null) {
            viewPager.setAdapter(loader);
            // Page 1 is the first real banner; page 0 is the wrap-around copy in front of it.
            viewPager.setCurrentItem(1, false);
            viewPager.setOnPageChangeListener(new BannerPageListener());
            // Auto scrolling starts only with more than one banner while attached; each call posts
            // another task, so repeated loads stack timers.
            if (banners.size() > 1 && ViewCompat.isAttachedToWindow(viewPager)) {
                handler.postDelayed(autoScrollTask, 5000);
            }
        }
    }

    // 生成banner的轮播点
    private void createPoints(int count) {
        for (int i = 0; i < count; i++) {
            View childView = new View(context);
            childView.setBackgroundResource(R.drawable.point_background);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                    10, 10);
            pointParams.leftMargin = 10;
            childView.setLayoutParams(pointParams);

            // The first dot starts enabled to match page 1.
            if (i == 0) {
                childView.setEnabled(true);
            } else {
                childView.setEnabled(false);
            }
            pointGroup.addView(childView);
        }
    }

    private class BannerPageListener implements ViewPager.OnPageChangeListener {
        int selectedPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                //若当前停留的是页尾，将ViewPage显示在首页；若当前停留的是首页，则显示到页尾
                try {
                    // With 5 pages, settling on page 4 jumps to page 1 and settling on page 0
                    // jumps to page 3, both without animation.
                    if (selectedPosition == viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(1, false);
                    } else if (selectedPosition == 0) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            userScrolling = true;
        }

        @Override
        public void onPageSelected(int arg0) {
            try {
                selectedPosition = arg0;
                int position = arg0;
                int maxIndex = viewPager.getAdapter().getCount() - 1;
                // Maps the pager position to a dot index: with 5 pages, position 0 becomes 3 and
                // then dot 2, position 4 becomes 1 and then dot 0, and position 2 becomes dot 1.
                if (position == 0) {
                    position = maxIndex - 1;
                } else if (position == maxIndex) {
                    position = 1;
                }
                position = position - 1;

                pointGroup.getChildAt(pointIndex).setEnabled(false);
                pointGroup.getChildAt(position).setEnabled(true);
                pointIndex = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
