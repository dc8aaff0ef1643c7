/*
 * Main FAQ screen body. It inflates faq_main_activity into this relative layout and keeps
 * references to two pull-to-refresh lists, an XListView and an EListView, plus a free-times banner
 * and a panel for when there are no questions, with an animated arrow. The pull-load and
 * pull-refresh switches, stop-refresh and stop-load-more go to both lists together, so the host
 * need not track which list is active. The free-times banner has two layouts, and showFreeTimes
 * and showToastFreeTimes switch between them.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;
import com.obdera.chinaacc.phone.faq.view2.BaseRelative;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.XListView;

public class FaqMainView extends BaseRelative {
	private View mainView;
	private LinearLayout freeTimesLayout, freeTimesToastLayout;
	private RelativeLayout noFaqLayout;
	private TextView freeTimesText;
	private ImageView arrowImage;
	private XListView xListView;
	private EListView expandableListView;

	public FaqMainView(Context context) {
		super(context);
	}

	public FaqMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initLayoutParams() {
		// Full width, wrapped height, centred horizontally; createView applies these params to the
		// inflated view.
		createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.CENTER_HORIZONTAL);
	}

	@SuppressLint("NewApi")
	@Override
	protected void createView(Context context) {
		mainView = View.inflate(context, R.layout.faq_main_activity, null);
		mainView.setLayoutParams(layoutParams);
		this.addView(mainView);
		// findViews must run after addView, because it searches this view's own children.
		findViews();
		// Overscroll effects are turned off only on API levels above Froyo, where
		// setOverScrollMode is available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			xListView.setOverScrollMode(OVER_SCROLL_NEVER);
			expandableListView.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	private void findViews() {
		freeTimesLayout = (LinearLayout) this.findViewById(R.id.free_times_ll);
		freeTimesToastLayout = (LinearLayout) this
				.findViewById(R.id.tost_free_times_ll);
		noFaqLayout = (RelativeLayout) this.findViewById(R.id.no_faq_ll);
		freeTimesText = (TextView) this.findViewById(R.id.free_times);
		arrowImage = (ImageView) this.findViewById(R.id.image_arrow);
		xListView = (XListView) this.findViewById(R.id.faq_main_grid_xl);
		expandableListView = (EListView) this.findViewById(R.id.content_view);
	}

	/**
	 * The label strings are passed unchanged to the list's own setLoadListener.
	 */
	public void setXListLoadListener(XListView.LoadListener l, String... label) {
		xListView.setLoadListener(l, label);
	}

	public void setEListLoadListener(EListView.LoadListener l, String... label) {
		expandableListView.setLoadListener(l, label);
	}

	@Override
	public void setPullLoadEnable(boolean enable) {
		// The base class gets the flag first, then both lists, so all three stay in step.
		super.setPullLoadEnable(enable);
		xListView.setPullLoadEnable(enable);
		expandableListView.setPullLoadEnable(enable);
	}

	@Override
	public void setPullRefreshEnable(boolean enable) {
		super.setPullRefreshEnable(enable);
		xListView.setPullRefreshEnable(enable);
		expandableListView.setPullRefreshEnable(enable);
	}

	@Override
	public void stopRefresh() {
		xListView.stopRefresh();
		expandableListView.stopRefresh();
	}

	@Override
	public void stopLoadMore() {
		xListView.stopLoadMore();
		expandableListView.stopLoadMore();
	}

	public XListView getXListView() {
		return xListView;
	}

	public void showToastFreeTimes() {
		hideViews(freeTimesLayout);
		showViews(freeTimesToastLayout);
	}

	public void showFreeTimes() {
		hideViews(freeTimesToastLayout);
		showViews(freeTimesLayout);
	}

	public void bindClickListeners() {
		// All three panels are registered through the base setListener in one call.
		setListener(noFaqLayout, freeTimesLayout, freeTimesToastLayout);
	}

	public void showNoFaq() {
		showViews(noFaqLayout);
	}

	public void hideNoFaq() {
		hideViews(noFaqLayout);
	}

	public void setFreeTimes(CharSequence charSequence) {
		freeTimesText.setText(charSequence);
	}

	public void startArrowAnimation() {
		AnimationHelper.startJumpArrow(context, arrowImage);
	}

	public boolean isNoFaqShowing() {
		// True only when both views were found and the no-FAQ panel is VISIBLE; INVISIBLE or GONE
		// both count as not showing.
		return arrowImage != null && noFaqLayout != null
				&& noFaqLayout.getVisibility() == View.VISIBLE ? true : false;
	}

	public EListView getExpandableListView() {
		return expandableListView;
	}

	public void stopExpandableRefresh() {
		// A NullPointerException from stopping the refresh is caught and printed, so callers carry
		// on.
		try {
			expandableListView.stopRefresh();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same as stopLoadMore, but stops the expandable list first.
	 */
	public void stopAllLoadMore() {
		expandableListView.stopLoadMore();
		xListView.stopLoadMore();
	}
}
