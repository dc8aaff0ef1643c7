/*
 * Makes one child per adapter row on every data change, then measures and places them all in
 * onLayout, shifted left by scrollX. Drags move scrollX through scrollTo, which clamps it and asks
 * for a new layout. A fling hands the motion to a Scroller, which computeScroll polls on each
 * frame until it stops. maxScrollX comes from the latest layout, so scrolling before the first
 * layout stays at 0.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's rows side by side and scrolls them sideways by drag or fling.
 * A tap on a row reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the content is moved left, kept within 0..maxScrollX.
	 */
	private int scrollX;
	/**
	 * Total width of the children minus the view's own width, never below 0.
	 */
	private int maxScrollX;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * Any change or invalidation rebuilds every row from the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching stops a running fling; returning true lets the detector report the rest
				// of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the movement since the previous scroll event and is positive when the
				// finger moves left, so adding it moves the content left.
				scrollTo((int) (scrollX + dx));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because a finger moving right scrolls back toward 0; the
				// fling is bounded to 0..maxScrollX, and the invalidate makes computeScroll run.
				scroller.fling(scrollX, 0, (int) -vx, 0, 0, maxScrollX, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The hit test uses x only, and the child index serves as the adapter position
				// because rebuild adds one child per row in adapter order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detaching the old adapter stops its changes from rebuilding this list.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter always starts scrolled to the beginning.
		scrollX = 0;
		rebuild();
	}

	/**
	 * Every row is made once per data change: the lists shown here are short.
	 */
	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// No view is passed for reuse, so every row is freshly made.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Adding in layout skips a layout request per child; a single request follows
				// after the loop.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top;
		int x = -scrollX;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width from the layout params is kept; otherwise the child picks its own
			// width, while the height always fills the view.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
			total += child.getMeasuredWidth();
		}
		// Five 300 px rows in a 1000 px wide view give a total of 1500 and a maximum scroll of
		// 500.
		maxScrollX = Math.max(0, total - (right - left));
		// After the content shrinks, for example scrollX 800 with a new maximum of 500, the
		// children just placed are moved 300 px right to match the clamped position.
		if (scrollX > maxScrollX) {
			int shift = scrollX - maxScrollX;
			scrollX = maxScrollX;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(shift);
			}
		}
	}

	private void scrollTo(int x) {
		scrollX = Math.max(0, Math.min(x, maxScrollX));
		requestLayout();
	}

	@Override
	public void computeScroll() {
		// Runs while drawing; as long as the fling is moving it sets the new position and asks for
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees every event as well, so drags that
		// start on a row still scroll the list.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
