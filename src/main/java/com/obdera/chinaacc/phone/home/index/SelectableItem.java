/*
 * Marks a view item that exposes an indicator layout and can be set selected or not.
 */
package com.obdera.chinaacc.phone.home.index;

import android.view.View;

public interface SelectableItem {

	public View getIndicatorLayout();

	public void setSelected(Boolean isSelected);
}
