/*
 * Turns an item index into a styled row. Subclasses supply the item count and the text for each
 * index. getItem reuses a TextView when given one, or makes a new one, then sets its text and
 * styles it with the stored colour and gravity, 18 sp and a single line.
 */
package com.obdera.chinaacc.phone.personal.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The rows of a wheel: one TextView per item, with the item's text. */
public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	/**
	 * Opaque near-black ARGB. The colour and gravity setters only affect rows made after them,
	 * since they are applied in getItem.
	 */
	private int textColor = 0xFF101010;
	private int textGravity = Gravity.CENTER;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextGravity(int textGravity) {
		this.textGravity = textGravity;
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Out-of-range indices give null, which WheelView replaces with an empty spacer row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A cachedView that is not a TextView is ignored; WheelView always passes null, so each
		// call makes a new view.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(textGravity);
		view.setTextSize(18);
		view.setLines(1);
	}
}
