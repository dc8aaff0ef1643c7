package com.obdera.chinaacc.phone.personal.widget.wheel;

/** Told when the user has scrolled a wheel and let it settle on an item. */
public interface WheelScrollListener {
	/**
	 * index is the position the wheel settled on, in the adapter's order.
	 */
	void onItemSelected(WheelView wheel, int index);
}
