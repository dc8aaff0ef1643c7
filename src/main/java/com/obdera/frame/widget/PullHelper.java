/*
 * Lets a ListView be pulled down to refresh and pulled up, or its footer clicked, to load more.
 * The list forwards its touches to onTouchEvent. While the finger moves, the header's visible
 * height or the footer's bottom margin follows it and switches between normal and ready. On
 * release, a ready header calls onRefresh and a ready footer calls onLoadMore, then the view
 * slides back through the shared Scroller and the slideBack runnable. The owner ends each load
 * with stopRefresh or stopLoadMore. The helper is also the list's scroll listener: it records the
 * row count and passes scrolls on to scrollListener.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdera.AppResources;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-down refresh (XListViewHeader) and pull-up or click load-more (XListViewFooter) of
 * XListView and EListView. The list hands its touches and scrolls to it.
 */
class PullHelper implements AbsListView.OnScrollListener {

	// States shared by the header and the footer: 0 normal, 1 ready (release to start), 2 busy.
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_BUSY = 2;

	/**
	 * Tells slideBack which view the single scroller is moving; a new startScroll replaces any
	 * slide still running.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// A footer pulled up further than this starts load-more on release.
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// The list moves at 1/1.8 of the finger, which makes the pull feel heavy.
	private static final float OFFSET_RATIO = 1.8f;

	private static final String TIME_PREFS = "xlistview_refresh_time";

	private final ListView list;
	/**
	 * -1 means no gesture is being tracked; release sets it back to -1.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private int scrollBack;
	/**
	 * Set by the list so the helper, which occupies the list's own scroll-listener slot, can
	 * forward both scroll callbacks.
	 */
	AbsListView.OnScrollListener scrollListener;
	private XListView.LoadListener loadListener;
	// The preferences key under which the time of the last refresh is kept; null keeps none.
	private String timeKey;

	private XListViewHeader headerView;
	private View headerContent;
	private TextView headerTimeView;
	/**
	 * 0 until the first layout. Until then any visible header counts as pulled past full height.
	 */
	private int headerViewHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private XListViewFooter footerView;
	/**
	 * False by default, so load-more stays off until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded = false;
	/**
	 * The count as the list reports it, including header and footer rows; the last index equals
	 * the footer row once the footer is added.
	 */
	private int totalItemCount;

	PullHelper(ListView list, Context context) {
		this.list = list;
		// One scroller serves both header and footer, with a decelerating slide.
		scroller = new Scroller(context, new DecelerateInterpolator());

		headerView = new XListViewHeader(context);
		headerContent = headerView.findViewById(AppResources.Id.xlistview_header_content);
		headerTimeView = (TextView) headerView.findViewById(AppResources.Id.xlistview_header_time);
		// Added here, before anything else, so the header is row 0; the top check in onTouchEvent
		// relies on this.
		list.addHeaderView(headerView);

		footerView = new XListViewFooter(context);

		// The full header height is known after the first layout; a pull past it starts a refresh.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerViewHeight = headerContent.getHeight();
						// Measured once; the listener removes itself so it does not run on every
						// later layout.
						headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
	}

	/**
	 * Called before the list's first adapter, so that the footer is the last row.
	 */
	void addFooter() {
		// Guards against adding the footer row twice.
		if (!footerAdded) {
			footerAdded = true;
			list.addFooterView(footerView);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the content's space while showing nothing. With refresh disabled,
		// updateHeaderHeight never sets the ready state and a release never starts a refresh.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerView.hideContent();
			footerView.setOnClickListener(null);
		} else {
			// Re-enabling clears a load still marked busy, so the next pull or click can start a
			// new one.
			pullLoading = false;
			footerView.showContent();
			footerView.setState(STATE_NORMAL);
			// A click on the footer loads more as a pull up does.
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Ends a refresh: the header goes back to normal and slides away, and the time of this
	 * refresh is kept under the listener's key.
	 */
	void stopRefresh() {
		// Only a running refresh is ended and timed, so extra calls do nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			headerView.setState(STATE_NORMAL);
			// pullRefreshing is already false here, so resetHeaderHeight slides the header to 0.
			resetHeaderHeight();
			if (timeKey != null) {
				list.getContext().getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE).edit()
						.putLong(timeKey, System.currentTimeMillis()).apply();
				showRefreshTime();
			}
		}
	}

	void stopLoadMore() {
		// Clearing the flag is what allows startLoadMore to run again.
		if (pullLoading) {
			pullLoading = false;
			footerView.setState(STATE_NORMAL);
		}
	}

	/**
	 * Shows the header refreshing, for a load the caller starts itself; the listener is not
	 * called. stopRefresh ends it.
	 */
	void startRefresh() {
		pullRefreshing = true;
		headerView.setState(STATE_BUSY);
		headerView.wrapContentHeight();
	}

	void setRefreshTime(String time) {
		headerTimeView.setText(time);
	}

	void setFootText(String footText) {
		footerView.setFootText(footText);
	}

	/**
	 * The tags, joined, are the key under which the time of the last refresh is kept and shown
	 * in the header; no tag keeps none.
	 */
	void setLoadListener(XListView.LoadListener listener, String... tags) {
		loadListener = listener;
		// For example, tags ("course", "12") give the key "course_12". No tags, or a null array,
		// means no time is kept or shown.
		timeKey = tags == null || tags.length == 0 ? null : TextUtils.join("_", tags);
		if (timeKey != null) {
			showRefreshTime();
		}
	}

	/**
	 * A missing key reads -1 and shows "not updated yet". A stored time in the future (the clock
	 * moved back) shows the time error. Under 60 s shows "just now". Anything older shows the
	 * saved time as MM-dd HH:mm; for example, 5 minutes ago shows that minute's date and time.
	 */
	private void showRefreshTime() {
		Context context = list.getContext();
		long last = context.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE)
				.getLong(timeKey, -1);
		long passed = System.currentTimeMillis() - last;
		if (last < 0) {
			headerTimeView.setText(AppResources.Strings.xlistview_not_updated_yet);
		} else if (passed < 0) {
			headerTimeView.setText(AppResources.Strings.xlistview_time_error);
		} else if (passed < 60 * 1000) {
			headerTimeView.setText(AppResources.Strings.xlistview_updated_just_now);
		} else {
			headerTimeView.setText(context.getString(AppResources.Strings.xlistview_updated_at,
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(last))));
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is the finger movement already divided by OFFSET_RATIO; a positive value grows the
		// header and a negative one shrinks it.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// For example, with a full height of 60 px, a visible height of 61 is ready and 60 is
			// normal. While a refresh runs, the state is left busy.
			headerView.setState(headerView.getVisiableHeight() > headerViewHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list at row 0 so the growing header stays in view.
		list.setSelection(0);
	}

	/**
	 * Slides the header to its full height while refreshing, else away.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		// During a refresh, a header that is partly pushed up (for example 40 of 60 px) is left
		// where it is instead of sliding.
		if (pullRefreshing && height > 0 && height <= headerViewHeight) {
			return;
		}
		// While refreshing, the header slides to its full height (for example from 90 to 60);
		// otherwise it slides to 0.
		int finalHeight = pullRefreshing ? headerViewHeight : 0;
		if (height == 0) {
			// Not laid out yet (a header shown by startRefresh): set it without sliding.
			headerView.setVisiableHeight(finalHeight);
			return;
		}
		scrollBack = SCROLLBACK_HEADER;
		// The scroller's y carries the height: it starts at the current height and moves by the
		// difference, -30 in the 90-to-60 example.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		list.postOnAnimation(slideBack);
	}

	private void updateFooterHeight(float delta) {
		// The bottom margin lifts the footer; an upward pull gives a positive delta.
		int height = footerView.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			// For example, a margin of 51 is ready and 50 stays normal.
			footerView.setState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		footerView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		// Only a lifted footer slides back down to a margin of 0.
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			list.postOnAnimation(slideBack);
		}
	}

	private void startLoadMore() {
		// A click and a pull lead to the same place, so this check keeps onLoadMore from being
		// called again while a load runs.
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footerView.setState(STATE_BUSY);
		if (loadListener != null) {
			loadListener.onLoadMore();
		}
	}

	/**
	 * Called first from the list's onTouchEvent.
	 */
	void onTouchEvent(MotionEvent ev) {
		// Seeds lastY when the first event seen is not a DOWN, so the first move does not jump
		// from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used because they do not shift as the list's own content
			// moves under the finger.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only one view follows a move: the header at the top takes priority, and the footer
			// is used only when the last row shows.
			if (list.getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// At the top, a pull down (or back up while the header shows) sizes the header.
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (list.getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// At the bottom, a pull up lifts the footer.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// Release: a header pulled past its height refreshes, a footer pulled far enough loads.
			lastY = -1;
			// Both blocks can run on one release when the whole list fits on screen.
			if (list.getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && !pullRefreshing
						&& headerView.getVisiableHeight() > headerViewHeight) {
					pullRefreshing = true;
					headerView.setState(STATE_BUSY);
					if (loadListener != null) {
						loadListener.onRefresh();
					}
				}
				// Slides back even when no refresh starts; during a refresh it slides to full
				// height.
				resetHeaderHeight();
			}
			if (list.getLastVisiblePosition() == totalItemCount - 1) {
				if (enablePullLoad && !pullLoading
						&& footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
	}

	/**
	 * Moves the header or footer back, a step each animation frame, until the scroller ends.
	 */
	private final Runnable slideBack = new Runnable() {
		@Override
		public void run() {
			// Returns false once the slide has finished, which ends the reposting.
			if (scroller.computeScrollOffset()) {
				if (scrollBack == SCROLLBACK_HEADER) {
					headerView.setVisiableHeight(scroller.getCurrY());
				} else {
					footerView.setBottomMargin(scroller.getCurrY());
				}
				// Runs again on the next animation frame until the slide ends.
				list.postOnAnimation(this);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Kept to tell when the last row (the footer) shows.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
