/*
 * Pull-to-refresh header for a list. It inflates a layout into a container that starts at height 0
 * and is bottom-aligned, so raising its height reveals the content from the bottom edge up.
 * setState switches among states 0, 1 and 2, which use the normal, ready and loading hints, and
 * updates the arrow, spinner and hint text. setVisiableHeight, getVisiableHeight and
 * wrapContentHeight let the owning list grow the header, read its height and settle it.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.AppResources;

public class XListViewHeader extends LinearLayout {
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintTextView;
	private TextView userInfoTextView;
	private int state = 0;
	private LinearLayout container;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	/**
	 * Duration in milliseconds of each arrow flip.
	 */
	private final int rotateDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public TextView getUserInfoTextView() {
		return userInfoTextView;
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				AppResources.Layout2.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		arrowImage = (ImageView) findViewById(AppResources.Id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(AppResources.Id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(AppResources.Id.xlistview_header_progressbar);
		userInfoTextView = (TextView) findViewById(AppResources.Id.xlistview_header_userinfo);
		// Both rotations pivot on the arrow's own center. fillAfter keeps the arrow at its end
		// angle, so after the up flip it points the other way until the down flip or
		// clearAnimation resets it.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so the arrow is not animated again on every
		// call.
		if (state == this.state)
			return;
		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case 0:
			// Going back to 0 from 1 flips the arrow back with the animation; coming from 2 the
			// arrow was hidden, so its rotation is only cleared.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintTextView.setText(AppResources.Strings.xlistview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintTextView.setText(AppResources.Strings.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintTextView.setText(AppResources.Strings.xlistview_header_hint_loading);
			break;
		}

		this.state = state;
	}

	/**
	 * Negative heights are clamped, e.g. -15 becomes 0, which hides the content fully.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * Reads the laid-out height, so a height just set by setVisiableHeight shows here only after
	 * the next layout pass.
	 */
	public int getVisiableHeight() {
		return container.getHeight();
	}

	public void wrapContentHeight() {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		container.setLayoutParams(lp);
	}

}
