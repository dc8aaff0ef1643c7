package com.obdera.chinaacc.phone.personal.widget.wheel;

import android.content.Context;

import java.util.List;

/** A wheel over a list; each item shows as its toString(). */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final List<T> items;

	public ListWheelAdapter(Context context, List<T> items) {
		super(context);
		// The list is kept by reference, not copied, so later changes to it show on the next read.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null. A null element shows as "null" through String.valueOf.
		return index >= 0 && index < items.size() ? String.valueOf(items.get(index)) : null;
	}
}
