/*
 * Turns scroll events of the wrapped AbsListView into refresh callbacks. The constructor installs
 * the view's scroll listener, so setting another OnScrollListener on getRefreshableView replaces
 * it and stops refreshing. The refreshing flag lets one callback through at a time and only
 * onRefreshComplete clears it, so the listener must call that after every load.
 */
package com.obdera.chinaacc.phone.faq.refresh;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps a list or grid and asks its listener for more when the user scrolls to the end (pull up)
 * or flings back over the top (pull down); onRefreshComplete lets it ask again.
 */
public class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;

	public PullToRefreshBase(Context context, T refreshableView) {
		super(context);
		this.refreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastState = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pull down fires only when a fling comes to rest with a non-empty list at its
				// very top.
				if (scrollState == SCROLL_STATE_IDLE && lastState == SCROLL_STATE_FLING
						&& view.getCount() > 0 && !scrolled(view)) {
					refresh(true);
				}
				lastState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// onScroll fires repeatedly while the end is visible, and the refreshing flag
				// stops the repeats. The scrolled check means a list short enough to fit on screen
				// never asks for more.
				if (total > 0 && first + visible >= total && scrolled(view)) {
					refresh(false);
				}
			}
		});
	}

	private boolean scrolled(AbsListView view) {
		return view.getFirstVisiblePosition() > 0 || view.canScrollVertically(-1);
	}

	private void refresh(boolean down) {
		if (!refreshing && listener != null) {
			refreshing = true;
			if (down) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}
}
