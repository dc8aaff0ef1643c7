package com.obdera.chinaacc.phone.personal.widget.wheel;

import android.content.Context;

/** A wheel over an array; each item shows as its toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null. A null element shows as "null" through String.valueOf.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
