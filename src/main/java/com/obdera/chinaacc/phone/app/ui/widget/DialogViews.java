/*
 * Builds a dialog body in code. It is a vertical LinearLayout holding a centred title, a grey
 * divider, a centred message, a second divider, and a row with cancel and exit labels split by a
 * thin vertical line. The constructor creates the root and calls buildViews, which adds the
 * children in that order. The text views are public fields so CommonDialog can set text and attach
 * click handlers, and getView hands back the root.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ViewUtil;

public class DialogViews {
    public TextView cancelText;
    public TextView exitText;
    public TextView messageText;
    /**
     * Horizontal padding of the title, used in raw pixels rather than dp. It is read while the
     * constructor runs, so changing it afterwards does not affect the title already built.
     */
    public int padding = 10;
    private LinearLayout root;
    public TextView titleText;

    public DialogViews(Context context) {
        this.root = new LinearLayout(context);
        this.root.setOrientation(LinearLayout.VERTICAL);
        this.root.setBackgroundResource(R.drawable.player_dialog_bg);
        this.root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buildViews(context);
    }

    /**
     * Called by the constructor. Calling it again appends a second set of views to the same root
     * and repoints the fields to the new ones.
     */
    public void buildViews(Context context) {
        buildTitle(context);
        buildDivider(context);
        buildMessage(context);
        buildDivider(context);
        buildButtons(context);
    }

    private void buildTitle(Context context) {
        this.titleText = new TextView(context);
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextColor(Color.BLACK);
        this.titleText.setText("");
        this.titleText.setTextSize(16.0f);
        this.titleText.setPadding(this.padding, ViewUtil.dpToPx(10), this.padding, ViewUtil.dpToPx(10));
        this.titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.root.addView(this.titleText);
    }

    private void buildMessage(Context context) {
        this.messageText = new TextView(context);
        this.messageText.setGravity(Gravity.CENTER);
        this.messageText.setTextColor(Color.BLACK);
        this.messageText.setText("");
        int mPadding = ViewUtil.dpToPx(10);
        this.messageText.setPadding(mPadding, mPadding, mPadding, mPadding);
        this.messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.root.addView(this.messageText);
    }

    private void buildDivider(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#C8C8C8"));
        // The height of 1 is in pixels, so the divider stays one pixel thick at any density.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        this.root.addView(view);
    }

    /**
     * Protected so a subclass can replace the button row. Both labels carry weight 1 and sit on
     * either side of the separator line.
     */
    protected void buildButtons(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        this.cancelText = new TextView(context);
        this.cancelText.setGravity(Gravity.CENTER);
        this.cancelText.setTextColor(ThemeColor.themeColor);
        this.cancelText.setText("取消");
        this.cancelText.setPadding(0, dpToPx(12), 0, dpToPx(12));
        this.cancelText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        this.exitText = new TextView(context);
        this.exitText.setGravity(Gravity.CENTER);
        this.exitText.setTextColor(ThemeColor.themeColor);
        this.exitText.setText("退出");
        this.exitText.setPadding(0, dpToPx(12), 0, dpToPx(12));
        this.exitText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        View line_view = new View(context);
        line_view.setBackgroundColor(Color.parseColor("#DEDEDE"));
        // One pixel wide and 50 dp tall, giving the vertical line between the two labels.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(1, dpToPx(50));
        line_view.setLayoutParams(ll_params);
        layout.addView(this.cancelText);
        layout.addView(line_view);
        layout.addView(this.exitText);
        this.root.addView(layout);
    }

    public View getView() {
        return this.root;
    }

    /**
     * Multiplies by ViewUtil.density and truncates toward zero. For example, 12 dp at density 1.33
     * gives 15.96, which becomes 15.
     */
    public int dpToPx(int dp) {
        return (int) (((float) dp) * ViewUtil.density);
    }
}
