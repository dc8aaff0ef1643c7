package com.obdera.chinaacc.phone.single.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;

/**
 * A list whose rows open by a swipe to the left: the row's front view (id front) slides away and
 * uncovers its back view (the action buttons) up to offsetRight from the right edge.
 */
public class SwipeListView extends ListView {

	private int offsetRight;
	private float downX, downY;
	private View touchedRow;
	private final int slop;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOffsetRight(int offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			int position = pointToPosition((int) downX, (int) downY);
			// Child views are indexed from the first visible position, so the adapter position is
			// shifted to a child index.
			touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// It counts as a swipe only past the touch slop and when more horizontal than
			// vertical; otherwise the list handles the event.
			if (touchedRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				View front = touchedRow.findViewById(R.id.front);
				// Only one row stays open. All rows close first, so a right swipe only closes.
				closeOpenedItems();
				if (front != null && dx < 0) {
					// Leaves offsetRight pixels of the front showing. Example: width 720 and
					// offsetRight 200 slide it 520px.
					front.setTranslationX(-(getWidth() - offsetRight));
				}
				// The UP of a swipe is consumed, so it does not also click the row.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
