/*
 * Multiple-choice panel. The base class builds one OptionItem per option, and this subclass hooks
 * each row so that any change to a check reports the joined button texts of all checked rows. A
 * selection never asks to move on to the next question. In answer-display mode the rows are
 * disabled and no listener is attached.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.view.View;

public class MultiOptionPanel extends OptionPanel {

    public MultiOptionPanel(Context context) {
        super(context);
    }

    @Override
    public String getOptionType() {
        return "MULTI";
    }

    @Override
    protected void configureItem(final OptionItem item, int itemCount,
                                 boolean showAnswer) {
        super.configureItem(item, itemCount, showAnswer);
        if (showAnswer) {
            item.setEnabled(false);
        } else {
            item.setOnCheckStateChangeListener(new OptionItem.CheckStateChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    listener.onOptionSelected(getCheckedText(item), false);
                }
            });
        }
    }

    /**
     * Walks the children in layout order, so the text follows option order and not click order: if
     * the third row and then the first row are checked, and they show "C" and "A", the result is
     * "AC". The currentItem argument is not consulted. The result is an empty string when nothing
     * is checked.
     */
    public String getCheckedText(OptionItem currentItem) {
        int itemCount = getChildCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < itemCount; i++) {
            View item = getChildAt(i);
            if (item instanceof OptionItem) {
                if (((OptionItem) item).isOptionChecked()) {
                    builder.append(((OptionItem) item).getOptionButtonText());
                }
            }
        }
        return builder.toString();
    }

}
