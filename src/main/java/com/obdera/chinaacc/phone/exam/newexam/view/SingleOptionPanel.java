/*
 * Single-choice panel. Checking a row unchecks every other row and reports that row's text, and
 * unchecking a row reports null. A selection never asks to move on to the next question. In
 * answer-display mode the rows are disabled and no listener is attached.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.view.View;

public class SingleOptionPanel extends OptionPanel {

    public SingleOptionPanel(Context context) {
        super(context);
    }

    @Override
    public String getOptionType() {
        return "SINGLE";
    }

    @Override
    protected void configureItem(final OptionItem item, int itemCount, boolean showAnswer) {
        super.configureItem(item, itemCount, showAnswer);
        if (showAnswer) {
            item.setEnabled(false);
        } else {
            item.setOnCheckStateChangeListener(new OptionItem.CheckStateChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (isChecked) {
                        listener.onOptionSelected(getSelectedText(item), false);
                    } else {
                        listener.onOptionSelected(null, false);
                    }
                }
            });
        }
    }

    /**
     * Returns the current row's button text and also clears the check on every other row, which is
     * what keeps the choice exclusive. If currentItem is not a child, the result is an empty
     * string and all rows are unchecked.
     */
    public String getSelectedText(OptionItem currentItem) {
        int itemCount = getChildCount();
        String retText = "";
        for (int i = 0; i < itemCount; i++) {
            View item = getChildAt(i);
            if (item instanceof OptionItem) {
                if (item == currentItem) {
                    retText = ((OptionItem) item).getOptionButtonText();
                } else {

                    if (((OptionItem) item).isOptionChecked()) {
                        ((OptionItem) item).setChecked(false);
                    }
                }
            }
        }
        return retText;
    }

}
