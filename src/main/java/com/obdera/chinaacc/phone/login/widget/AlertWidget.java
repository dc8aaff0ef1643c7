/*
 * Builds a vertical confirm/cancel dialog body entirely in code. The constructor calls initViews,
 * which adds the children in a fixed order: title, divider, message, an empty content area,
 * divider, and a row of two buttons. setTitle and setMessage only change text on views created
 * there, so they depend on initViews having already run. Button handling is left to callers or
 * subclasses through the protected fields, since this class attaches no click listeners.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.widget.BaseLinearLayout;

/**
 * 确认和取消的弹框对话框
 *
 */
public class AlertWidget extends BaseLinearLayout {
    protected TextView titleView, messageView, okButton, cancelButton;
    protected LinearLayout buttonLayout, contentLayout;

    @SuppressWarnings("deprecation")
	public AlertWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews is protected and called from the constructor, so an override in a subclass
        // runs before that subclass's own field initializers.
        initViews(context);
    }



    @SuppressWarnings("deprecation")
	protected void initViews(Context c) {
        setBackgroundResource(R.drawable.alert_dialog_bg);
        setOrientation(LinearLayout.VERTICAL);
        // The call order here is the on-screen order from top to bottom, because each create
        // method appends its view with addView.
        createTitleView(c);
        createDivider(c);
        createMessageView(c);
        // Stays empty here; subclasses can fill it through the protected contentLayout field, and
        // it sits between the message and the lower divider.
        createContentLayout(c);
        createDivider(c);
        createButtons(c);
    }


    private void createContentLayout(Context context) {
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(this.contentLayout);
    }

    @SuppressWarnings("deprecation")
	protected void createButtons(Context c) {
        buttonLayout = new LinearLayout(c);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);//布局里面的view是水平布局
        buttonLayout.setBackgroundResource(R.drawable.alert_device_btn);

        //取消选项
        cancelButton = new TextView(c);
        cancelButton.setBackgroundColor(Color.WHITE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.parseColor("#333333"));
        cancelButton.setText("取消");
        cancelButton.setPadding(0, dip2px(12), 0, dip2px(12));
        cancelButton.setBackgroundResource(R.drawable.alert_textview_cancel);

        //确定按钮
        okButton = new TextView(c);
        okButton.setGravity(Gravity.CENTER);
        okButton.setBackgroundResource(R.drawable.alert_btn_textview_ok);
        okButton.setTextColor(ThemeColor.themeColor);
        okButton.setText("确定");
        okButton.setPadding(0, dip2px(12), 0, dip2px(12));

        // Both buttons use FILL_PARENT width with weight 1 in a horizontal row, so they split the
        // row's width evenly. Cancel is added first and sits on the left.
        LayoutParams okLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);//权值为1
        LayoutParams cancelLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);//权值为1
        // One pixel of left margin on the OK button leaves a thin gap between the two buttons.
        okLayoutParams.leftMargin = 1;
        cancelButton.setLayoutParams(cancelLayoutParams);
        okButton.setLayoutParams(okLayoutParams);
        buttonLayout.addView(cancelButton);
        buttonLayout.addView(okButton);
        addView(buttonLayout);
    }

    private void createMessageView(Context c) {
        messageView = new TextView(c);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#f5853b"));
        messageView.setPadding(0, dip2px(12), 0, dip2px(12));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(layoutParams);
        addView(messageView);
    }

    private void createTitleView(Context c) {
        titleView = new TextView(c);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);//设置标题的颜色
        titleView.setPadding(0, dip2px(12), 0, dip2px(12));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);//fill_parent 充满父类，wrap_content包裹内容
        titleView.setLayoutParams(layoutParams);//设置布局参数
        addView(titleView);//把标题添加到父类布局中
    }

    private View createDivider(Context c) {
        View view = new View(c);
        view.setBackgroundColor(Color.parseColor("#C8C8C8"));
        // Height is a raw 1 pixel rather than a dip2px value, so the line stays one physical pixel
        // thick on every density.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        view.setLayoutParams(layoutParams);
        addView(view);
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

}
