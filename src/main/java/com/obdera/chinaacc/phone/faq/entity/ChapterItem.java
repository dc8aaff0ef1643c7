/*
 * Describes one chapter of a category by its id, name and title, plus an int list position;
 * ChapterInfo collects these in its chapter list.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A chapter of a category.
 */
public class ChapterItem implements Serializable {

	private String chapterId;
	/**
	 * chapterListId is an int, so it reads 0 until set, while the three String fields read null.
	 */
	private int chapterListId;
	private String chapterName;
	private String chapterTitle;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public int getChapterListId() {
		return chapterListId;
	}

	public void setChapterListId(int chapterListId) {
		this.chapterListId = chapterListId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

}
