/*
 * Describes one question mode of a category: the category's id and name, the mode's id, name and
 * description, and an int modeView. ChapterInfo collects these in its mode list.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A question mode of a category (what the user fills in: chapter, page, number...).
 */
public class ChapterItem2 implements Serializable {

	/**
	 * categoryId, modeId and modeView are ints and read 0 before their setters run, so 0 cannot be
	 * told apart from an unset value; the three strings read null instead.
	 */
	private int categoryId;
	private String categoryName;
	private int modeId;
	private String modeName;
	private String modeDesc;
	private int modeView;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public String getModeDesc() {
		return modeDesc;
	}

	public void setModeDesc(String modeDesc) {
		this.modeDesc = modeDesc;
	}

	public int getModeView() {
		return modeView;
	}

	public void setModeView(int modeView) {
		this.modeView = modeView;
	}

}
