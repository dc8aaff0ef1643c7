/*
 * Shows a centred confirmation dialog whose content is the inner ExitDialogView, a message above a
 * cancel/exit button pair. onCreate builds that view, sets it as content, sizes the window to
 * three quarters of the display width, and makes cancel dismiss the dialog. The exit button does
 * nothing until setConfirmListener or setOnActionClickListener gives it a listener. Because
 * contentView is created only in onCreate, those setters and the getters' returned view depend on
 * onCreate having run first.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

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

public class ExitDialog extends BaseDialog {
    private ExitDialogView contentView;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new ExitDialogView(getContext());
        setContentView(contentView);
        // The multiplication happens before the integer division: a display 1080 px wide gives
        // 1080 * 3 / 4 = 810 px.
        setWidthAndGravity(getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * 3 / 4, Gravity.CENTER);
        // Only cancel gets a built-in action; exit is left to the caller.
        contentView.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
            }
        });
    }

    public ExitDialogView getContentView() {
        return contentView;
    }

    /**
     * Same object as getContentView, under a second name.
     */
    public ExitDialogView getViews() {
        return getContentView();
    }

    /**
     * exitView is the right-hand button. The listener replaces any earlier one and does not
     * dismiss the dialog by itself.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        contentView.exitView.setOnClickListener(listener);
    }

    /**
     * Another name for setConfirmListener.
     */
    public void setOnActionClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing ExitDialog.
     */
    public class ExitDialogView extends BaseLinearLayout {
        public TextView messageView;
        public TextView cancelView;
        public TextView exitView;
        // The same views under the names some callers use: the message, the left (cancel) and
        // the right (exit) button.
        public TextView messageText;
        public TextView leftButton;
        public TextView rightButton;

        public ExitDialogView(Context context) {
            super(context);
        }

        @Override
        protected void initViews(Context context) {
            // These children are appended after anything the base class's initViews adds.
            super.initViews(context);
            setOrientation(VERTICAL);
            setBackgroundResource(R.drawable.exit_dialog_bg);
            addMessage(context);
            addDivider(context);
            addButtons(context);
            // The aliases are copied only after the add methods have created the views; doing it
            // earlier would copy null.
            messageText = messageView;
            leftButton = cancelView;
            rightButton = exitView;
        }

        private void addMessage(Context context) {
            messageView = new TextView(context);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextColor(Color.BLACK);
            messageView.setText("您的下载课程和学习记录必须在登录状态下使用,是否继续退出?");
            messageView.setPadding(0, scaleSize(15), 0, scaleSize(15));
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The margins keep the message text inset from the dialog's left and right edges.
            layoutParams.leftMargin = scaleSize(25);
            layoutParams.rightMargin = scaleSize(25);
            messageView.setLayoutParams(layoutParams);
            addView(messageView);
        }

        private void addDivider(Context context) {
            View view = new View(context);
            view.setBackgroundColor(Color.parseColor("#C8C8C8"));
            view.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1));
            addView(view);
        }

        protected void addButtons(Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            cancelView = new TextView(context);
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setTextColor(ThemeColor.themeColor);
            cancelView.setText("取消");
            cancelView.setPadding(0, scaleSize(12), 0, scaleSize(12));
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            cancelView.setLayoutParams(layoutParams);
            exitView = new TextView(context);
            exitView.setGravity(Gravity.CENTER);
            exitView.setTextColor(ThemeColor.themeColor);
            exitView.setText("退出");
            exitView.setPadding(0, scaleSize(12), 0, scaleSize(12));
            LayoutParams layoutParams1 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            exitView.setLayoutParams(layoutParams1);
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#DEDEDE"));
            divider.setLayoutParams(new LayoutParams(1, scaleSize(50)));
            linearLayout.addView(cancelView);
            linearLayout.addView(divider);
            linearLayout.addView(exitView);
            addView(linearLayout);
        }
    }
}
