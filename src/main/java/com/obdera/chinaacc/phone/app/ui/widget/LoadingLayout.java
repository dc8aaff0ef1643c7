/*
 * A loading panel built in code: a logo with an animated circle above a centered text line that
 * shows a fixed message by default. initView adds the logo and circle first, anchored above the
 * text container by its id, and then the container. The circle's loading animation starts as soon
 * as it is created. hide stops that animation and removes the panel from layout, while show only
 * makes it visible again.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.BaseRelativeLayout;

/**
 * 提示信息，用于一个view中的加载指示，也用于加载失败的指示，还可用于信息提示。涵盖图标和文字的实现
 */
public class LoadingLayout extends BaseRelativeLayout {
    /**
     * Id of the text container, and the anchor for the logo and circle.
     */
    private static final int atID = 999;

    private ImageView loadLogo;

    private TextView loadText;

    private ImageView refreshCircle;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        initLogo(context);
        initLoadText(context);
    }

    private void initLogo(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This one params object is shared by the logo and the circle, so both sit at the same
        // spot above the text.
        lp.addRule(RelativeLayout.ABOVE, atID);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        loadLogo = new ImageView(context);
        loadLogo.setImageResource(R.drawable.refresh_logo);
        loadLogo.setLayoutParams(lp);
        refreshCircle = new ImageView(context);
        refreshCircle.setBackgroundResource(R.drawable.refresh_circle);
        refreshCircle.setLayoutParams(lp);
        // Starts the animation as soon as the view is created, before the panel is shown.
        AnimationHelper.startLoadingAnimation(context, refreshCircle);
        addView(loadLogo);
        // Added after the logo, so the circle is drawn on top of it.
        addView(refreshCircle);
    }

    public void setLoadText(CharSequence text) {
        loadText.setText(text);
    }

    public void setLoadText(int id) {
        loadText.setText(ViewUtil.getString(id));
    }

    private void initLoadText(Context context) {
        RelativeLayout loadLayout = new RelativeLayout(context);
        // Provides the id that the ABOVE rule of the logo and circle refers to. It is resolved at
        // layout time.
        loadLayout.setId(atID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Keeps the text a little below center, under the logo.
        lp.topMargin = dp2px(15);
        loadLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dp2px(30), dp2px(30));
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);

        loadText = new TextView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp2.leftMargin = dp2px(15);
        loadText.setLayoutParams(lp2);
        loadText.setTextColor(Color.parseColor("#999999"));
        // The default message is kept until setLoadText is called.
        loadText.setText("\u52a0\u8f7d\u4e2d...");
        loadLayout.addView(loadText);
        addView(loadLayout);
    }

    public void show() {
        // Only restores visibility. It does not start the circle animation again after hide.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Stops the circle animation before hiding, so no animation keeps running for a panel that
        // is gone.
        refreshCircle.clearAnimation();
        setVisibility(GONE);
    }
}
