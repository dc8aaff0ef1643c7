package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The ExpandableListView twin of XListView: pull-down refresh and pull-up (or footer click)
 * load-more, ended by stopRefresh and stopLoadMore.
 */
public class EListView extends ExpandableListView {

	/**
	 * What the list asks of its caller: onRefresh and onLoadMore, as for XListView.
	 */
	public interface LoadListener extends XListView.LoadListener {
	}

	private PullHelper pull;

	public EListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public EListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		pull = new PullHelper(this, context);
		// super is used because the override below only stores the caller's listener, and the
		// helper itself must get the scroll calls.
		super.setOnScrollListener(pull);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer goes in before the adapter, and only once, so it is the last row.
		pull.addFooter();
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	/**
	 * Ends both a refresh and a load-more.
	 */
	public void stopLoading() {
		stopRefresh();
		stopLoadMore();
	}

	public void onLoadComplete() {
		stopLoading();
	}

	public void finishRefresh() {
		stopRefresh();
	}

	public void cancelRefresh() {
		stopRefresh();
	}

	/**
	 * Shows the header refreshing, for a load the caller starts itself; the listener is not
	 * called. stopRefresh ends it.
	 */
	public void startRefresh() {
		pull.startRefresh();
	}

	public void showRefreshing() {
		startRefresh();
	}

	public void prepareRefresh() {
		startRefresh();
	}

	/**
	 * The tags, joined, are the key under which the time of the last refresh is kept and shown
	 * in the header; no tag keeps none.
	 */
	public void setLoadListener(LoadListener listener, String... tags) {
		pull.setLoadListener(listener, tags);
	}

	/**
	 * The number in decimal is the key: 7 becomes "7".
	 */
	public void setLoadListener(LoadListener listener, int tag) {
		setLoadListener(listener, String.valueOf(tag));
	}

	// The names below are the ones callers use for setLoadListener.

	public void setListViewListener(LoadListener listener, int tag) {
		setLoadListener(listener, tag);
	}

	public void setRefreshListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees every touch first and sizes the header or footer. The list then handles
		// the touch as usual.
		pull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list listens to its own scrolling; the caller's listener hears it from there.
		pull.scrollListener = l;
	}
}
