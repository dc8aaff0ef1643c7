/*
 * Navigation bar whose left, title and right texts are bound from the navigation_bar layout; hosts
 * set its texts, visibility and one shared click listener.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;
import com.obdera.frame.util.ViewUtil;

@ContentView(layoutId = R.layout.navigation_bar)
public class TitleView extends BaseInjectView {
	@ViewInject(viewId = R.id.bar_left)
	private TextView leftText;
	@ViewInject(viewId = R.id.bar_right)
	private TextView rightText;
	@ViewInject(viewId = R.id.bar_title)
	private TextView titleText;
	@ViewInject(viewId = R.id.navigation_bar)
	private RelativeLayout navigationBar;

	public TitleView(Context context) {
		super(context);
        createView(context);
		// Enlarges the left button's touch area by 100 on each side, after createView has bound
		// leftText.
		ViewUtil.expandTouchArea(leftText, 100, 100, 100, 100);
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	public void hideRightButton() {
		invisibleViews(rightText);
	}

	public void setLeftVisible(boolean visible) {
		if (visible) {
			showViews(leftText);
		} else {
			invisibleViews(leftText);
		}
	}

	public void setRightText(String text) {
		showViews(rightText);
		this.setText(rightText, text);
	}

	public void setTitle(String title) {
		showViews(titleText);
		this.setText(titleText, title);
	}

	public void setBarClickListener(View.OnClickListener onClickListener) {
		// Both side buttons get the same listener, so it must tell them apart, for example by view
		// id.
		leftText.setOnClickListener(onClickListener);
		rightText.setOnClickListener(onClickListener);
	}
	
	public void setBarHidden(boolean hidden) {
		// Passing false does nothing, so this method never shows a bar again once it is hidden.
		if(hidden){
			navigationBar.setVisibility(View.GONE);
		}
	}
}
