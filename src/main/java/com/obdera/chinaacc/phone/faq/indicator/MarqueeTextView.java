/*
 * A TextView that always reports itself as focused, so text that scrolls only while focused, such
 * as a marquee, keeps scrolling without real focus.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        return true;
    }

}
