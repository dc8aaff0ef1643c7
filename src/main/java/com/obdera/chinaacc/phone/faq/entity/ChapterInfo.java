/*
 * Groups what a category offers: a code string, a list of ChapterItem2 question modes and a list
 * of ChapterItem chapters, each set and read through plain accessors.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The chapters and question modes of a category.
 */
public class ChapterInfo implements Serializable {

	private String code;
	/**
	 * Both lists are kept by reference: each getter returns the very list passed to its setter,
	 * and reads null until that setter runs.
	 */
	private List<ChapterItem2> modeList;
	private List<ChapterItem> chapterList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<ChapterItem2> getModeList() {
		return modeList;
	}

	public void setModeList(List<ChapterItem2> modeList) {
		this.modeList = modeList;
	}

	public List<ChapterItem> getChapterList() {
		return chapterList;
	}

	public void setChapterList(List<ChapterItem> chapterList) {
		this.chapterList = chapterList;
	}

}
