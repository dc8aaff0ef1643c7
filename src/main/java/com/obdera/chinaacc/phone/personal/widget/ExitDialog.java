/*
 * Builds a centered confirmation dialog for leaving the app. In onCreate, ExitDialog creates an
 * ExitDialogView, sizes the window to three quarters of the screen width and wires the cancel
 * button to dismiss. ExitDialogView stacks a title, a description, a source line, a divider and a
 * row holding cancel and exit buttons. The title and description start empty, and callers fill
 * them through getContentView. The source line names an academy that getSourceName picks from
 * BaseApplication.emailDomain. contentView only exists once onCreate has run, so getContentView
 * and setExitListener need the dialog to be created first.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class ExitDialog extends BaseDialog {

    public ExitDialog(Context context) {
        super(context);
    }

    private ExitDialogView contentView;

    /**
     * Returns null until onCreate has run. Callers reach the public text views through it to set
     * the title and description text.
     */
    public ExitDialogView getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new ExitDialogView(getContext());
        setContentView(contentView);
        // Integer math multiplies before it divides, so a 1080 px display gives 1080*3/4 = 810 px,
        // centered on screen.
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        setWindowLayout(w*3/4, Gravity.CENTER);
        // Only cancel is wired here; the exit button has no listener until setExitListener
        // supplies one.
        contentView.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Throws NullPointerException if called before onCreate, because contentView is still null.
     * Nothing here dismisses the dialog on exit, so the listener must do that if it is wanted.
     */
    public void setExitListener(View.OnClickListener listener) {
        contentView.exitButton.setOnClickListener(listener);
    }

    /**
     * A non-static inner class, so buildSource can call the outer dialog's private getSourceName.
     * Its view fields are public so callers can change their text after creation.
     */
    public class ExitDialogView extends BaseLinearLayout {
        public TextView titleView;
        public TextView descriptionView;
        public TextView sourceView;
        public TextView cancelButton;
        public TextView exitButton;

        public ExitDialogView(Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            super.initView(context);
            // Children stack vertically in the order the build calls below run, so reordering
            // those calls reorders the dialog.
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.exit_dialog_bg);
            // 设置dialog标题
            buildTitle(context);
            // 设置dialog 描述
            buildDescription(context);
            // 设置dialog 来源
            buildSource(context);
            buildDivider(context);
            buildButtons(context);
        }

        private void buildTitle(Context context) {
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            // Empty by default. It shows at most two lines, cut with an ellipsis at the end, and
            // shares the 25dp side margins used by the text rows.
            titleView.setText("");
            titleView.setMaxLines(2);
            titleView.setTextSize(16);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(0, dpToPx(15), 0, 0);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = dpToPx(25);
            params.rightMargin = dpToPx(25);
            titleView.setLayoutParams(params);
            this.addView(titleView);
        }

        private void buildDescription(Context context) {
            descriptionView = new TextView(context);
            descriptionView.setGravity(Gravity.LEFT);
            descriptionView.setTextColor(Color.GRAY);
            descriptionView.setMaxLines(2);
            descriptionView.setTextSize(14);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setText("");
            descriptionView.setPadding(0, dpToPx(15), 0, 0);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = dpToPx(25);
            params.rightMargin = dpToPx(25);
            descriptionView.setLayoutParams(params);
            this.addView(descriptionView);
        }

        private void buildSource(Context context) {
            sourceView = new TextView(context);
            sourceView.setGravity(Gravity.LEFT);
            descriptionView.setTextColor(Color.GRAY);
            descriptionView.setMaxLines(1);
            descriptionView.setSingleLine(false);
            descriptionView.setTextSize(14);

            // With emailDomain "@beta.example" this reads "源自：Beta Academy 移动课堂".
            sourceView.setText("源自：" + getSourceName() + " 移动课堂");
            // Only this row has bottom padding, which gives 15dp of space above the divider.
            sourceView.setPadding(0, dpToPx(15), 0, dpToPx(15));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = dpToPx(25);
            params.rightMargin = dpToPx(25);
            sourceView.setLayoutParams(params);
            this.addView(sourceView);
        }

        private void buildDivider(Context context) {
            View div = new View(context);
            div.setBackgroundColor(Color.parseColor("#C8C8C8"));
            // A 1 px tall, full-width rule that separates the text block from the buttons.
            div.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            this.addView(div);
        }

        protected void buildButtons(Context context) {
            LinearLayout btnContainer = new LinearLayout(context);
            btnContainer.setOrientation(LinearLayout.HORIZONTAL);

            cancelButton = new TextView(context);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(Color.parseColor("#666666"));
            cancelButton.setText("取消");
            cancelButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
            // Both buttons have weight 1, so once the 1 px divider takes its width they split the
            // rest of the row equally.
            LayoutParams cancelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            cancelButton.setLayoutParams(cancelParams);

            exitButton = new TextView(context);
            exitButton.setGravity(Gravity.CENTER);
            exitButton.setTextColor(ThemeColor.themeColor);
            exitButton.setText("退出");
            exitButton.setPadding(0, dpToPx(12), 0, dpToPx(12));

            LayoutParams okParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            exitButton.setLayoutParams(okParams);

            // divider
            View div = new View(context);
            div.setBackgroundColor(ThemeColor.themeColor);
            // A vertical line between the buttons, 1 px wide and 50dp tall, drawn in the theme
            // color.
            LayoutParams divParams = new LayoutParams(1, dpToPx(50));
            div.setLayoutParams(divParams);

            // The add order fixes the layout: cancel on the left, exit on the right.
            btnContainer.addView(cancelButton);
            btnContainer.addView(div);
            btnContainer.addView(exitButton);

            this.addView(btnContainer);
        }
    }

    /**
     * Compares the domain with each known value in turn and returns the name of the first match. A
     * null emailDomain matches none, because equals on a literal returns false for null, so it
     * also yields the default name.
     */
    private String getSourceName(){
        String sourceName = "Alpha Academy";
        // emailDomain is compared by its text, so one built at runtime matches too; any other
        // domain keeps the default name.
        if ("@alpha.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Alpha Academy";
        } else if ("@beta.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Beta Academy";
        } else if ("@gamma.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Gamma Academy";
        } else if ("@delta.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Delta Academy";
        } else if ("@epsilon.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Epsilon Academy";
        } else if ("@zeta.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Zeta Academy";
        } else if ("@eta.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Eta Academy";
        } else if ("@theta.example".equals(BaseApplication.emailDomain)) {
            sourceName = "Theta Academy";
        }
        return sourceName;
    }
}
