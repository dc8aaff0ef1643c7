/*
 * A TextView with a fixed style for the new-answer tip: centred white text on a fixed opaque
 * background colour.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * 标签栏中的新答疑提示，点击后由调用者打开答疑页面
 */
public class FaqTipView extends TextView {

    public FaqTipView(Context context) {
        super(context);
        setText(R.string.faq_tip_new_answer);
        setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        setPadding(12, 4, 12, 4);
        setTextColor(0xffffffff);
        setBackgroundColor(0xffe84a3c);
    }
}
