/*
 * Shows the adapter's items in five equal-height child views. Instead of scrolling, it rebuilds
 * them from scratch whenever the adapter, cyclic mode or current item changes. A drag becomes
 * whole-row steps of setCurrentItem, which notifies the changed listeners; lifting or cancelling
 * tells the scroll listeners the item at rest. dispatchDraw then dims the rows above and below the
 * middle and draws lines around the middle row.
 */
package com.obdera.chinaacc.phone.personal.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item in the middle with two items above and below it.
 * Dragging by one row's height moves the current item by one; letting go reports the item the
 * wheel settled on to the scroll listeners. Every change of the current item is reported to the
 * changed listeners.
 */
public class WheelView extends LinearLayout {
	/**
	 * Must stay odd so one row sits exactly in the middle. With 5, rebuild shows offsets -2 to 2,
	 * and the middle row's top is two row heights down.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean drawShadows = true;
	private final List<WheelChangedListener> changedListeners = new ArrayList<WheelChangedListener>();
	private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();
	private final Paint paint = new Paint();
	private float lastY;
	/**
	 * Drag distance in pixels, positive downward, not yet turned into whole-row steps.
	 */
	private float scrolled;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void addChangedListener(WheelChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addScrollListener(WheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Shows the item at once (there is no scroll animation); out of range it wraps if cyclic, else is ignored. */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo also maps negatives into range. Example with count 10: -1 becomes
			// 9, and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before the listeners run, so they see the new state. Listeners are only
		// called when the index really changed. Iterating over a copy lets a listener add
		// listeners during the loop.
		rebuild();
		if (old != index) {
			for (WheelChangedListener listener : new ArrayList<WheelChangedListener>(changedListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			// Missing or out-of-range rows become empty Views so the current item stays centred.
			// Example: item 0 on a non-cyclic wheel gives two blank rows on top.
			View item = index >= 0 && index < count ? adapter.getItem(index, null, this) : null;
			// Zero height with weight 1 gives each of the five rows a fifth of the wheel's height.
			addView(item == null ? new View(getContext()) : item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scrolled += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getHeight() / VISIBLE_ITEMS;
			// Example: height 250 gives 50-pixel rows. Dragging up 120 pixels leaves scrolled at
			// -120, which makes two steps to later items and keeps -20 for the next move. The
			// scrolled distance is used up even when a step past the end of a non-cyclic wheel is
			// ignored. The itemHeight check stops an endless loop before the view is measured.
			while (itemHeight > 0 && Math.abs(scrolled) >= itemHeight) {
				int step = scrolled < 0 ? 1 : -1;
				scrolled += step * itemHeight;
				setCurrentItem(currentItem + step);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
				listener.onItemSelected(this, currentItem);
			}
			break;
		}
		// Returns true for every event so the wheel keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		int top = itemHeight * (VISIBLE_ITEMS / 2);
		if (drawShadows) {
			// Half-transparent white drawn over the rows above and below the middle one.
			paint.setColor(0x88FFFFFF);
			canvas.drawRect(0, 0, getWidth(), top, paint);
			canvas.drawRect(0, top + itemHeight, getWidth(), getHeight(), paint);
		}
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
	}
}
