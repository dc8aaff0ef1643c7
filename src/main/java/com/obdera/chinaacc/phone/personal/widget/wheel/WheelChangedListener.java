package com.obdera.chinaacc.phone.personal.widget.wheel;

/** Told when a wheel's current item changes. */
public interface WheelChangedListener {
	/**
	 * Receives the wheel's item index before and after the change.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
