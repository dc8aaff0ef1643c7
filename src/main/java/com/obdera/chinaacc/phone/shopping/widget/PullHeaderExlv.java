/*
 * An ExpandableListView whose header container grows as the user drags down at the top of the
 * list. Once the container is tall enough, it receives the view given to setHeader and plays the
 * optional animation. Scrolling off the top empties the container, and any action other than down
 * or move resets its height to wrap content. Every event still reaches the list's own handling.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

public class PullHeaderExlv extends ExpandableListView {
	private static final String TAG = PullHeaderExlv.class.getSimpleName();
	private LinearLayout headerContainer;
	private View headerView;
	private float lastTouchY;
	private boolean headerShown;
	private Animation headerAnim;

	public PullHeaderExlv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	public PullHeaderExlv(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public PullHeaderExlv(Context context) {
		super(context);
		initHeader();
	}

	private void initHeader() {
		headerContainer = new LinearLayout(getContext());
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		addHeaderView(headerContainer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// This is the distance since the previous event, so moves of 12 and then 8 pixels grow
			// the container by 20 in all; lastTouchY is updated below for the next move.
			int deltaY = (int) (event.getRawY() - lastTouchY);
			if (getFirstVisiblePosition() == 0) {
				// 下拉的时候
				if (deltaY >= 0) {
					if (!headerShown) {
						pullHeader(deltaY);
					}
				}
			} else if (getFirstVisiblePosition() != 0) {
				hideHeader();
			}
			lastTouchY = event.getRawY();
			break;
		default:
			headerContainer.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setHeader(View header) {
		headerView = header;
	}

	private void showHeader() {
		// The header is added only to an empty container, so repeated shows never add it twice.
		if (headerContainer.getChildCount() <= 0 && headerView != null) {
			headerContainer.addView(headerView);
		}
		headerShown = true;
	}

	private void hideHeader() {
		headerContainer.removeAllViews();
		headerShown = false;
	}

	private void pullHeader(int deltaY) {
		if (headerView != null) {
			// A header that has never been laid out reports height 0, so in that case the first
			// downward move shows it at once.
			if (headerContainer.getHeight() >= headerView.getHeight()) {
				showHeader();
				if (headerView != null && headerAnim != null) {
					headerView.startAnimation(headerAnim);
				}
			} else {
				headerContainer
						.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, headerContainer
										.getHeight() + deltaY));
			}
		}
	}

	public void setHeaderAnim(Animation anim) {
		headerAnim = anim;
	}
}
