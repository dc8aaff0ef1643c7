/*
 * A fragment holding a banner carousel. onCreateView builds a pager with a dot strip at its bottom
 * centre, and setData fills the pager with the given image views and one dot per item. With cycle
 * on and more than two views, the first and last pages act as copies: landing on either jumps
 * without animation to the matching real page, and currentPosition becomes page minus one. A
 * self-reposting handler task advances one page every interval milliseconds. It only moves while
 * auto scroll is on, there is more than one view and the fragment is resumed. Clicks report the
 * item at currentPosition.
 */
package com.obdera.chinaacc.phone.find.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.find.model.DiscoverImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页头的轮播图：views首尾各多一张用于循环，指示点与items一一对应
 */
public class BannerCycleViewPager extends Fragment {

    public interface OnBannerClickListener {
        void onBannerClick(DiscoverImage item, int currentPosition, View view);
    }

    /**
     * Created in onCreateView, so setData and setIndicatorVisible must run after it.
     */
    private BaseViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<ImageView> views = new ArrayList<ImageView>();
    private final List<DiscoverImage> items = new ArrayList<DiscoverImage>();
    private OnBannerClickListener listener;
    private boolean cycle;
    private boolean autoScroll;
    /**
     * Milliseconds between auto advances. A pending post keeps the delay it was posted with; a new
     * value applies from the next repost.
     */
    private int interval = 5000;
    private int currentPosition;
    private final Handler handler = new Handler();

    /**
     * Reposts itself even when it did not move the page, so the loop keeps running while paused
     * until setAutoScroll(false) or onDestroyView removes it.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && viewPager != null && views.size() > 1 && isResumed()) {
                // The modulo wraps the last page back to 0. Example without cycle, 3 views: page 2
                // goes to page 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
            }
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new BaseViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Removing first keeps at most one scroll loop pending, however often this is called.
        handler.removeCallbacks(scrollTask);
        if (autoScroll) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * setCycle must be called before this, since the start page below depends on it. In cycle mode
     * the page mapping expects views to hold items.size() + 2 pages, with a copy at each end.
     */
    public void setData(List<ImageView> views, List<DiscoverImage> items, OnBannerClickListener listener) {
        this.views.clear();
        this.views.addAll(views);
        this.items.clear();
        this.items.addAll(items);
        this.listener = listener;
        indicatorLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageResource(R.drawable.find_banner_dot);
            indicatorLayout.addView(dot);
        }
        for (int i = 0; i < this.views.size(); i++) {
            final ImageView view = this.views.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each view reports the item of the currently selected page through
                    // currentPosition, not its own index in views.
                    if (BannerCycleViewPager.this.listener != null && !BannerCycleViewPager.this.items.isEmpty()) {
                        BannerCycleViewPager.this.listener.onBannerClick(
                                BannerCycleViewPager.this.items.get(currentPosition), currentPosition, v);
                    }
                }
            });
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerCycleViewPager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = BannerCycleViewPager.this.views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = BannerCycleViewPager.this.views.size();
                if (cycle && count > 2) {
                    // 首尾的两张是循环用的副本
                    if (position == 0) {
                        // Example: 5 views for items A, B, C, with a copy of C at 0 and of A at 4.
                        // Landing on 0 jumps to 3, and landing on 4 jumps to 1. The return skips
                        // the dot update because the jump triggers onPageSelected again for the
                        // real page.
                        viewPager.setCurrentItem(count - 2, false);
                        return;
                    } else if (position == count - 1) {
                        viewPager.setCurrentItem(1, false);
                        return;
                    }
                    currentPosition = position - 1;
                } else {
                    // Clamped so a page past the items never indexes beyond them. With no items
                    // this gives -1, and no dot is selected.
                    currentPosition = Math.min(position, BannerCycleViewPager.this.items.size() - 1);
                }
                showIndicator();
            }
        });
        // In cycle mode the pager starts on page 1, the first real item, not on the copy at 0.
        // currentPosition is then set to 0 explicitly, so the first dot is selected whatever the
        // listener did.
        viewPager.setCurrentItem(cycle && this.views.size() > 2 ? 1 : 0, false);
        currentPosition = 0;
        showIndicator();
    }

    private void showIndicator() {
        // Only the dot whose index equals currentPosition is marked selected; all others are
        // cleared.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the scroll loop before the pager view goes away.
        handler.removeCallbacks(scrollTask);
        super.onDestroyView();
    }
}
