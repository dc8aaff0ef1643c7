/*
 * Serializable choice entry that pairs a shown label with a stored value and a selected flag;
 * selected starts false, label and value start null, and all three change only through the
 * setters.
 */
package com.obdera.chinaacc.phone.personal.profile;

import java.io.Serializable;

/**
 * 选项实体类
 * 
 * 
 */
public class OptionItem implements Serializable {
	// 选中或者未选中
	private boolean selected;
	// 描述
	private String label;
	// 值
	private String value;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
