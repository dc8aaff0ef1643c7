/*
 * A placeholder panel built in code: an image centered above a text container, which by default
 * shows a fixed message. initView adds the image first and then the text container. The image is
 * anchored above the container through the container's fixed id. The setters swap the image or
 * text and show or hide the whole panel. They assume initView has run.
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
public class LoadLayout extends BaseRelativeLayout {
    /**
     * Id given to the text container so that the image's ABOVE rule can point at it.
     */
    private static final int atID = 999;

    private ImageView loadImage;
    private TextView loadText;

    private ImageView refreshCircle;

    public LoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadLayout(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        initLoadImage(context);
        initLoadText(context);
    }

    private void initLoadImage(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the image directly above the text container, centered horizontally.
        lp.addRule(RelativeLayout.ABOVE, atID);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        loadImage = new ImageView(context);
        loadImage.setImageResource(R.drawable.course_img_jiazaiing);
        loadImage.setLayoutParams(lp);
        refreshCircle = new ImageView(context);
        refreshCircle.setBackgroundResource(R.drawable.refresh_circle);
        refreshCircle.setLayoutParams(lp);
        AnimationHelper.startLoadingAnimation(context, refreshCircle);
        addView(loadImage);
    }

    public void setLoadText(CharSequence text) {
        loadText.setText(text);
    }

    public void setLoadText(int id) {
        loadText.setText(ViewUtil.getString(id));
    }

    private void initLoadText(Context context) {
        RelativeLayout loadLayout = new RelativeLayout(context);
        // Gives the container the id that the image's ABOVE rule refers to. The rule is resolved
        // at layout time, so adding the container later works.
        loadLayout.setId(atID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Moves the container below the exact center, leaving room for the image above it.
        lp.topMargin = dp2px(15);
        loadLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dp2px(30), dp2px(30));
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);

        loadText = new TextView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Shifts the text 15 dp to the right inside its own centered container.
        lp2.leftMargin = dp2px(15);
        loadText.setLayoutParams(lp2);
        loadText.setTextColor(Color.parseColor("#999999"));
        // The default message is shown until setLoadText or setText replaces it.
        loadText.setText("\u6682\u65e0\u6570\u636e");
        loadLayout.addView(loadText);
        addView(loadLayout);
    }

    public void setLoadVisible(boolean b) {
        if (b) {
            setVisibility(View.VISIBLE);
        }
        else{
            // GONE removes the panel from layout, not just from view.
            setVisibility(View.GONE);
        }

    }

    public void setText(CharSequence text) {
        // Does the same as setLoadText(CharSequence).
        loadText.setText(text);
    }

    public void setLoadImage(int drawable) {
        // Replaces the image set in initLoadImage with the given resource.
        loadImage.setImageResource(drawable);
    }
}
