/*
 * Judgment-question panel that keeps the single-choice behaviour and differs only in the type
 * string it reports.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;

public class TrueOrFalseOptionPanel extends SingleOptionPanel {

    public TrueOrFalseOptionPanel(Context context) {
        super(context);
    }

    @Override
    public String getOptionType() {
        return "TRUE_OR_FALSE";
    }
}
