/*
 * Builds and drives the nearby-people screen for an activity it does not extend. Calls must come
 * in order: create sets the layout, and initLayout finds the views and builds the grid. Only then
 * may the setters and show methods run, since they use the fields initLayout sets. The grid is
 * created in code with three columns and wrapped in a pull-to-refresh view. show keeps exactly one
 * of loading, error and content visible.
 */
package com.obdera.chinaacc.phone.single.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.refresh.PullToRefreshBase;

/**
 * The screen of the people nearby (NearbyUserActivity): a title bar with back and menu, a grid
 * that pages on pulling up, and a loading and an error state.
 */
public class NearbyListView {

	/**
	 * Set by create and read by initLayout to find views, so create must come first.
	 */
	private Activity activity;
	private TextView backView, titleView, menuView, loadingView, errorView;
	private View msgPoint;
	private GridView gridView;
	private PullToRefreshBase<GridView> refreshView;

	public void create(Activity activity) {
		this.activity = activity;
		activity.setContentView(R.layout.nearby_user_list);
	}

	public void initLayout() {
		backView = (TextView) activity.findViewById(R.id.bar_left);
		titleView = (TextView) activity.findViewById(R.id.bar_title);
		menuView = (TextView) activity.findViewById(R.id.bar_right);
		msgPoint = activity.findViewById(R.id.nearby_msg_point);
		loadingView = (TextView) activity.findViewById(R.id.nearby_loading);
		errorView = (TextView) activity.findViewById(R.id.nearby_error);
		gridView = new GridView(activity);
		gridView.setNumColumns(3);
		// The pull-to-refresh wrapper holds the grid and is what show toggles. It is added at
		// index 0, the bottom child of the frame, so the layout's own children draw over it.
		refreshView = new PullToRefreshBase<GridView>(activity, gridView);
		((FrameLayout) activity.findViewById(R.id.nearby_content)).addView(refreshView, 0);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	public void setMenuClickListener(View.OnClickListener listener) {
		menuView.setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<GridView> listener) {
		refreshView.setOnRefreshListener(listener);
	}

	/**
	 * Ends the refreshing state that a pull on the grid started.
	 */
	public void onRefreshComplete() {
		refreshView.onRefreshComplete();
	}

	public void showMsgPoint() {
		msgPoint.setVisibility(View.VISIBLE);
	}

	public void hideMsgPoint() {
		// INVISIBLE rather than GONE keeps the dot's space, so the bar does not shift when it
		// toggles.
		msgPoint.setVisibility(View.INVISIBLE);
	}

	public void showLoading() {
		show(loadingView);
	}

	public void setLoadingText(CharSequence text) {
		loadingView.setText(text);
	}

	public void showErrorView() {
		show(errorView);
	}

	public void setErrorText(CharSequence text) {
		errorView.setText(text);
	}

	/**
	 * A tap anywhere on the error text acts as retry.
	 */
	public void setRetryListener(View.OnClickListener listener) {
		errorView.setOnClickListener(listener);
	}

	public void showContent() {
		show(refreshView);
	}

	/**
	 * The passed view is made visible and the other two GONE.
	 */
	private void show(View view) {
		loadingView.setVisibility(view == loadingView ? View.VISIBLE : View.GONE);
		errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
		refreshView.setVisibility(view == refreshView ? View.VISIBLE : View.GONE);
	}
}
