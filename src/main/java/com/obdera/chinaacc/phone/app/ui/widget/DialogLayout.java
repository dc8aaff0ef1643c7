/*
 * Builds a dialog body in code: a title, a one-pixel divider, a message, a second divider, and a
 * row holding two buttons split by a vertical line. The constructor creates the vertical root
 * layout and then calls initViews, which appends the children in that fixed order. Callers take
 * the root from getRootView and reach the text views through the public fields or getters to set
 * text and listeners. Only the two button labels are set here; the title and message text are left
 * to the caller.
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

public class DialogLayout {
	private LinearLayout rootLayout;
	public TextView titleView;
	public TextView messageView;
	public TextView confirmView;
	public TextView exitView;
	/**
	 * Computed once from 50 dp with ViewUtil.dpToPx and read through getBottomPadding as the space
	 * below the message.
	 */
	private int bottomPadding = ViewUtil.dpToPx(50);
	/**
	 * Raw pixels, not scaled for density, applied on all four sides of the title. Field
	 * initializers run before the constructor body, so the title built from there always gets this
	 * starting value; changing it later has no effect on the built view.
	 */
	public int textPadding = 35;

	public DialogLayout(Context context) {
		rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundResource(R.drawable.player_dialog_bg);
		rootLayout.setLayoutParams(layoutParams);
		// Must come after rootLayout exists, since every add method appends to it.
		initViews(context);
	}

	/**
	 * The call order is the on-screen order from top to bottom, so reordering these calls reorders
	 * the dialog. Calling it again would append a second set of views and point the fields at the
	 * new ones.
	 */
	public void initViews(Context context) {
		addTitle(context);
		addDivider(context);
		addMessage(context);
		addDivider(context);
		addButtons(context);
	}

	private void addTitle(Context context) {
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(17f);
		titleView.setPadding(textPadding, textPadding, textPadding, textPadding);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		titleView.setLayoutParams(layoutParams);
		rootLayout.addView(titleView);
	}

	private void addMessage(Context context) {
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(Color.parseColor("#666666"));
		messageView.setTextSize(16f);
		// Sides and top are converted from dp, while the bottom comes from getBottomPadding, so a
		// subclass overriding that method changes only the gap under the message.
		messageView.setPadding(ViewUtil.dpToPx(15), ViewUtil.dpToPx(20), ViewUtil.dpToPx(15),
				getBottomPadding());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		messageView.setLayoutParams(layoutParams);
		rootLayout.addView(messageView);
	}

	/**
	 * A full-width line one pixel high, used both above and below the message.
	 */
	private void addDivider(Context context) {
		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#C8C8C8"));
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		rootLayout.addView(view);
	}

	/**
	 * Both buttons use weight 1 with the same width spec, so they share the row about evenly
	 * around the one-pixel divider.
	 */
	protected void addButtons(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		exitView = new TextView(context);
		exitView.setGravity(Gravity.CENTER);
		exitView.setTextColor(ThemeColor.themeColor);
		exitView.setText("退出");
		exitView.setTextSize(17f);
		// Unlike the message padding, these values go through toPx rather than ViewUtil.dpToPx.
		exitView.setPadding(0, toPx(15), 0, toPx(15));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		exitView.setLayoutParams(layoutParams);
		confirmView = new TextView(context);
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setTextColor(ThemeColor.themeColor);
		confirmView.setText("确定");
		confirmView.setTextSize(17f);
		confirmView.setPadding(0, toPx(15), 0, toPx(15));
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		confirmView.setLayoutParams(layoutParams1);
		View divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#D0D0D0"));
		divider.setLayoutParams(new LinearLayout.LayoutParams(1, toPx(50)));
		// Confirm is added first, so it sits on the left and exit on the right, even though
		// exitView is created first.
		linearLayout.addView(confirmView);
		linearLayout.addView(divider);
		linearLayout.addView(exitView);
		rootLayout.addView(linearLayout);
	}

	public TextView getTitle() {
		return titleView;
	}

	public TextView getMessage() {
		return messageView;
	}

	public View getRootView() {
		return rootLayout;
	}

	/**
	 * Multiplies by ViewUtil.scale and truncates toward zero; with a scale of 2.5, toPx(15) gives
	 * 37.5 and returns 37.
	 */
	public int toPx(int i) {
		return (int) (i * ViewUtil.scale);
	}

	public int getBottomPadding() {
		return bottomPadding;
	}

}
