/*
 * Shows a centred delete-confirmation dialog whose content is built in code by the inner
 * ContentLayout. The content is a title, a message and a bar with confirm and cancel buttons,
 * separated by grey dividers. onCreate creates the layout, sizes the window to four fifths of the
 * screen width and wires only the cancel button, which dismisses the dialog. The views are public
 * fields, so callers use getContentLayout to change texts or attach a confirm handler once
 * onCreate has run.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class ConfirmDeleteDialog extends BaseDialog {

    /**
     * Null until onCreate runs; it is set there and returned by getContentLayout.
     */
    private ContentLayout contentLayout;

    public ConfirmDeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new ContentLayout(getContext());
        setContentView(contentLayout);
        // The deprecated Display.getWidth gives the screen width in pixels, and the window takes
        // four fifths of it. For example, 1080 px gives 1080 * 4 / 5 = 864 px, with integer
        // division rounding down.
        @SuppressWarnings("deprecation")
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        setWindowParams(width * 4 / 5, Gravity.CENTER);
        // Only cancel gets a listener here; confirmButton does nothing until a caller sets one
        // through getContentLayout.
        contentLayout.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmDeleteDialog.this.dismiss();
            }
        });
    }

    /**
     * Returns null if called before onCreate, for example before the dialog is first shown, so
     * callers must attach listeners after that.
     */
    public ContentLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * A non-static inner class, so each instance belongs to a dialog. Children are stacked top to
     * bottom in the order initLayout adds them, and the view fields stay null until that runs.
     */
    public class ContentLayout extends BaseLinearLayout {
        public TextView titleText;
        public TextView cancelButton;
        public TextView confirmButton;
        public TextView messageText;

        public ContentLayout(Context context) {
            super(context);
        }

        @Override
        protected void initLayout(Context context) {
            super.initLayout(context);
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.course_dialog_bg);
            addTitle(context);
            addDivider(context);
            addMessage(context);
            addDivider(context);
            addButtons(context);
        }

        /**
         * 添加标题
         */
        private void addTitle(Context context) {
            titleText = new TextView(context);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextColor(Color.BLACK);
            titleText.setText("提示");
            titleText.setPadding(0, dpToPx(15), 0, dpToPx(15));
            // Full width minus 25 dp margins on each side, so the title lines up with the message
            // below it.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = dpToPx(25);
            layoutParams.rightMargin = dpToPx(25);
            titleText.setLayoutParams(layoutParams);
            addView(titleText);
        }

        /**
         * 添加提示信息
         */
        private void addMessage(Context context) {
            messageText = new TextView(context);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextColor(Color.BLACK);
            messageText.setText("请确认是否删除？");
            // The message gets 45 dp above and below, more vertical room than the title's 15 dp.
            messageText.setPadding(0, dpToPx(45), 0, dpToPx(45));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = dpToPx(25);
            layoutParams.rightMargin = dpToPx(25);
            messageText.setLayoutParams(layoutParams);
            addView(messageText);
        }

        private void addDivider(Context context) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#C8C8C8"));
            // A full-width rule 1 pixel high between the sections.
            divider.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
            addView(divider);
        }

        /**
         * 创建底部按钮
         */
        protected void addButtons(Context context) {
            LinearLayout buttonBar = new LinearLayout(context);
            buttonBar.setOrientation(LinearLayout.HORIZONTAL);
            confirmButton = new TextView(context);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextColor(ThemeColor.themeColor);
            confirmButton.setText("确认删除");
            confirmButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
            // Both buttons use weight 1 with the same parameters, so they split the bar's width
            // evenly around the divider.
            LayoutParams confirmButtonLayoutParams = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1f);
            confirmButton.setLayoutParams(confirmButtonLayoutParams);

            cancelButton = new TextView(context);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(Color.parseColor("#000000"));
            cancelButton.setText("取消");
            cancelButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
            LayoutParams cancelButtonLayoutParams = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1f);
            cancelButton.setLayoutParams(cancelButtonLayoutParams);

            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#DEDEDE"));

            // A vertical separator 1 px wide and 50 dp tall. It is added between the two buttons,
            // so confirm sits on the left and cancel on the right.
            divider.setLayoutParams(new LayoutParams(1, dpToPx(50)));

            buttonBar.addView(confirmButton);
            buttonBar.addView(divider);
            buttonBar.addView(cancelButton);
            addView(buttonBar);
        }
    }

}
