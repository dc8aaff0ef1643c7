/*
 * Implements the indicator's transition callback to tint text tabs. setColors builds a 100-step
 * gradient, and each callback maps the tab's selected fraction to one step of it.
 */
package com.obdera.chinaacc.phone.course.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.course.view.color.ColorTransition;
import com.obdera.chinaacc.phone.course.view.indicator.FixedIndicatorView;

/**
 * Colours a text tab between the selected and the unselected colour as the pager scrolls.
 */
public class TransitionColorBuilder implements FixedIndicatorView.OnTransitionListener {
    private static final int STEPS = 100;
    private ColorTransition gradient;

    public TransitionColorBuilder setColors(int selectColor, int unSelectColor) {
        // The unselected colour comes first, so step 0 is the unselected colour and step 100 the
        // selected one.
        gradient = new ColorTransition(unSelectColor, selectColor, STEPS);
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        // Does nothing until setColors has been called, and nothing for tabs that are not
        // TextViews. A selectPercent of 0.5 gives step 50, halfway along the gradient.
        if (gradient != null && view instanceof TextView) {
            ((TextView) view).setTextColor(gradient.getColor((int) (selectPercent * STEPS)));
        }
    }
}
