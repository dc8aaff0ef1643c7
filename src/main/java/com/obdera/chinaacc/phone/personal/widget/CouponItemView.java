/*
 * Builds an item view entirely in code: a white RelativeLayout that fills its parent, with a
 * centred title, an icon above it and a blue action button below it. The title's id anchors the
 * other two through RelativeLayout rules. Callers fill in the icon and title and attach their own
 * click handling through getActionButton.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;

public class CouponItemView extends ExpandableItem<Object, Object> {

	/**
	 * Fixed ids let the ABOVE and BELOW rules point at the title. The icon's rule names TITLE_ID
	 * before the title is added, which works because RelativeLayout resolves rules at layout time.
	 */
	private static int ICON_ID = 199201;
	private static int TITLE_ID = 199202;
	RelativeLayout rootLayout;
	ImageView iconView;
	TextView titleView, actionButton;

	@Override
	public View getView() {
		return rootLayout;
	}

	public CouponItemView(Context context) {
		// Passes null to ExpandableItem. The four init calls must run in this order, since
		// initRoot creates the layout the other three add into.
		super(null);

		initRoot(context);
		initIcon(context);
		initTitle(context);
		initAction(context);
	}

	private void initRoot(Context context) {
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rl);
		rootLayout.setBackgroundColor(Color.WHITE);
	}

	private void initIcon(Context context) {
		iconView = new ImageView(context);
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ABOVE, TITLE_ID);
		iconView.setLayoutParams(rlp);
		iconView.setId(ICON_ID);
		rootLayout.addView(iconView);
	}

	private void initTitle(Context context) {
		titleView = new TextView(context);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setId(TITLE_ID);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setLayoutParams(rlp);
		rootLayout.addView(titleView);
	}

	private void initAction(Context context) {
		actionButton = new TextView(context);
		RelativeLayout.LayoutParams rlp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, TITLE_ID);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// setMargins and setPadding take raw pixels, so the 10 px gap and 35 px padding do not
		// scale with screen density, while setTextSize(15) is in sp.
		rlp.setMargins(0, 10, 0, 0);

			actionButton
					.setBackgroundResource(R.drawable.registe_btn_blue);
		actionButton.setLayoutParams(rlp);
		actionButton.setPadding(35, 35, 35, 35);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(15);
		actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(actionButton);
	}

	public void setIconResource(int id) {
		iconView.setBackgroundResource(id);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public TextView getActionButton() {
		return actionButton;
	}
}
