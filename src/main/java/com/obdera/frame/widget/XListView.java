package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh and pull-up (or footer click) load-more. The listener hears
 * onRefresh and onLoadMore; the caller ends each with stopRefresh and stopLoadMore once its data
 * is in.
 */
public class XListView extends ListView {

	/**
	 * What the list asks of its caller.
	 */
	public interface LoadListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullHelper pull;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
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
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in before the adapter, and only once, so it is the last row.
		pull.addFooter();
		super.setAdapter(adapter);
	}

	/** Tells the list's adapter (inside the header/footer wrapper) that its data changed. */
	public void notifyDataSetChanged() {
		// The header added at construction makes getAdapter return the HeaderViewListAdapter
		// wrapper, which holds the caller's adapter.
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Adapters that are not a BaseAdapter are left alone, and so is a missing adapter.
		if (adapter instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
		}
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

	public void finishRefresh() {
		stopRefresh();
	}

	public void hideHeaderLoading() {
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

	public void showHeaderLoading() {
		startRefresh();
	}

	/**
	 * Sets the header's time text directly. The next stopRefresh with a key, or setLoadListener
	 * with tags, writes over it.
	 */
	public void setRefreshTime(String time) {
		pull.setRefreshTime(time);
	}

	public void setFootText(String footText) {
		pull.setFootText(footText);
	}

	/**
	 * The tags, joined, are the key under which the time of the last refresh is kept and shown
	 * in the header; no tag keeps none.
	 */
	public void setLoadListener(LoadListener listener, String... tags) {
		pull.setLoadListener(listener, tags);
	}

	public void setLoadListener(LoadListener listener, int tag) {
		// The number in decimal is the key: 7 becomes "7".
		setLoadListener(listener, String.valueOf(tag));
	}

	// The names below are the ones callers use for setLoadListener.

	public void setXListViewListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	public void setXListViewListener(LoadListener listener, int tag) {
		setLoadListener(listener, tag);
	}

	public void setRefreshListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	public void setRefreshListener(LoadListener listener, int tag) {
		setLoadListener(listener, tag);
	}

	public void setPullListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	public void setListViewListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	public void setListener(LoadListener listener, String... tags) {
		setLoadListener(listener, tags);
	}

	public void setOnRefreshListener(LoadListener listener) {
		// No tags, so no refresh time is kept or shown.
		setLoadListener(listener);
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
