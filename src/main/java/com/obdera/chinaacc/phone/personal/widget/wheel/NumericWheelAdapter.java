/*
 * Maps index i to the text of minValue + i, with both bounds included. Example: 1 to 12 gives 12
 * items, and index 0 shows "1".
 */
package com.obdera.chinaacc.phone.personal.widget.wheel;

import android.content.Context;

/** A wheel over the numbers from minValue to maxValue. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// When maxValue is below minValue this is zero or negative, and getItemText returns null
		// for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
	}
}
