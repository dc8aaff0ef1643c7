/*
 * A TextView that, when built from XML, reads a color and an alpha from its own attributes and
 * keeps them in private fields. Each attribute falls back to a default if it is absent.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/*
自定义带透明度的TextView
 */
public class StyleTextView extends TextView {
    private int colorValue;
    private float alphaValue;

    /**
     * Built from code, this skips readAttributes, so both fields stay 0.
     */
    public StyleTextView(Context context) {
        super(context);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.StyleTextView);
        // Only attributes set on the view or its style are read; the defaults cover the rest.
        colorValue = attrs.getColor(R.styleable.StyleTextView_ctv_color_value, Color.parseColor("#99ccff"));
        alphaValue = attrs.getFloat(R.styleable.StyleTextView_ctv_alpha_value, 0.6f);
        attrs.recycle();
    }
}
