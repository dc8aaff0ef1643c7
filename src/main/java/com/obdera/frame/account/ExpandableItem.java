/*
 * Observable base for one row of an expandable list. It holds the row's group and child data, its
 * positions, its selection and expansion flags, and its view. The constructor tags the view with
 * the item, so code holding only the view can get the item back through getTag().
 */
package com.obdera.frame.account;

import android.view.View;

import java.util.Observable;

public abstract class ExpandableItem<Group, Child> extends Observable {

	protected boolean selected;
	protected Group group;
	protected Child child;

	protected int groupPosition = 0;
	protected int childPosition = 0;
	protected boolean expanded = false;

	protected View view;

	/**
	 * A null view is accepted; the view is then left untagged.
	 */
	public ExpandableItem(View view) {
		this.view = view;
		if (this.view != null) {
			this.view.setTag(this);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selectedFlag) {
		this.selected = selectedFlag;
	}

	public View getView() {
		return view;
	}

	public View getRootView() {
		return getView();
	}

	public void setData(Group group, Child child) {
		this.group = group;
		this.child = child;
	}

	public void setPosition(int groupPosition, int childPosition) {
		this.childPosition = childPosition;
		this.groupPosition = groupPosition;
	}

	/**
	 * Empty hook; subclasses may override it to release per-row state.
	 */
	public void clear() {
	}
}
