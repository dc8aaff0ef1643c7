package com.obdera.chinaacc.phone.exam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Pages through the views of an adapter one at a time: a horizontal fling shows the next or the
 * previous one. While {@link #scrollEnabled} is false (a seek bar is being dragged) flings are
 * ignored.
 */
public class ViewFlow extends FrameLayout implements ExamView.ExamTouchListener {
	/**
	 * The flag is static, so it governs every ViewFlow in the process at once.
	 */
	public static boolean scrollEnabled = true;

	public interface OnViewSwitchListener {
		void onViewSwitched(View view, int position);
	}

	private Adapter adapter;
	/**
	 * -1 means nothing is shown yet, so the first successful setSelection always counts as a
	 * switch.
	 */
	private int current = -1;
	private View selectedView;
	private OnViewSwitchListener switchListener;
	private final GestureDetector detector;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// e1 can be null when the down event did not reach the detector. Mostly vertical
				// flings are left alone.
				if (!scrollEnabled || e1 == null || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				// A leftward fling (negative vx) moves forward. Past either end setSelection does
				// nothing, but the fling is still consumed.
				setSelection(vx < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public void setOnViewSwitchListener(OnViewSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		// Resetting current makes the listener fire even when position equals the previously shown
		// index.
		current = -1;
		setSelection(position);
	}

	public View getSelectedView() {
		return selectedView;
	}

	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		removeAllViews();
		// No convertView is passed, so each selection builds a new view and the old one is
		// dropped.
		selectedView = adapter.getView(position, null, this);
		addView(selectedView);
		// Reselecting the shown position rebuilds the view but does not notify the listener.
		boolean switched = position != current;
		current = position;
		if (switched && switchListener != null) {
			switchListener.onViewSwitched(selectedView, position);
		}
	}

	/** A question's text is touched: the flow's intercept already sees the gesture. */
	@Override
	public void onTouchDown() {
	}

	@Override
	public void onTouchUp() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a fling is detected, returning true takes the rest of the gesture away from the
		// child view.
		return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
