package com.obdera.chinaacc.phone.home.index;

import android.view.View;

public interface SelectableItem {

	/**
	 * Returns the view to use once the item's scale changes.
	 */
	public View onScaleChanged();

	/**
	 * Takes a boxed Boolean, so null can be passed.
	 */
	public void setSelected(Boolean isSelected);
}
