/*
 * Keeps a FixedIndicatorView and a ViewPager in step. The constructor wires both directions:
 * selecting a tab turns the pager without animation, and the pager's scroll and selection events
 * move the indicator. setAdapter comes after construction. It builds one tab view for each adapter
 * page and gives the tabs to the indicator. It then installs the adapter on the pager and sets the
 * indicator to the page the pager shows.
 */
package com.obdera.chinaacc.phone.course.view.indicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.course.view.indicator.bar.TabIndicatorBuilder;

/**
 * Ties a FixedIndicatorView to a ViewPager: the adapter gives both the tabs and the pages, a tap
 * on a tab turns the pager, and the pager's scrolling moves the indicator.
 */
public class IndicatorPagerHelper {

    /** Pages as fragments, each with its tab view. */
    public abstract static class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called once per page by setAdapter with a null convertView and the indicator as
         * container, so each call has to build a fresh view.
         */
        public abstract View getTabView(int position, View convertView, ViewGroup container);
    }

    private final FixedIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorPagerHelper(FixedIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemSelectListener(new FixedIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Passing false jumps straight to the page instead of smooth-scrolling across the
                // pages in between.
                IndicatorPagerHelper.this.viewPager.setCurrentItem(select, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 toward 1 as the pager moves from position to position
                // + 1, which lets the indicator slide between two tabs.
                IndicatorPagerHelper.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorPagerHelper.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setIndicatorBuilder(TabIndicatorBuilder builder) {
        // The builder already holds the indicator it was made for, so this only runs its apply;
        // the helper's own indicator is not used here.
        builder.apply();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The tab count comes from getCount before the adapter reaches the pager; an empty adapter
        // gives an empty tab array.
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = adapter.getTabView(i, null, indicatorView);
        }
        indicatorView.setTabs(tabs);
        viewPager.setAdapter(adapter);
        // The index is read back from the pager after setAdapter, so the indicator matches the
        // page the pager actually shows.
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }
}
