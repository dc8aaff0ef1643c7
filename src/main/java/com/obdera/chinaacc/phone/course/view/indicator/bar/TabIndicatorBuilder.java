package com.obdera.chinaacc.phone.course.view.indicator.bar;

import android.content.Context;

import com.obdera.chinaacc.phone.course.view.indicator.FixedIndicatorView;

/**
 * The bar that marks the selected tab of a FixedIndicatorView: its colour and its height in dp.
 */
public class TabIndicatorBuilder {
    private final FixedIndicatorView indicatorView;
    private final int color;
    private final int height;

    public TabIndicatorBuilder(Context context, FixedIndicatorView indicatorView, int color, int heightDp) {
        this.indicatorView = indicatorView;
        this.color = color;
        // Adds 0.5 before the cast so the dp value rounds to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which becomes 5, not 4.
        this.height = (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Puts the bar on the indicator. */
    public void apply() {
        indicatorView.setScrollBar(color, height);
    }
}
