/*
 * Serializable bean of eleven String fields, each with one getter and one setter and no aliases or
 * logic. Each field's comment names the value it carries, and that value differs from the field's
 * own name. For example, parentId carries questionID, chapterName carries paperID and title
 * carries the centre id. Ids and scores are all kept as text.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * The link of one question to a paper and a part.
 */
public class ChapterInfo implements Serializable {

	/** questionID */
	private String parentId;
	/** paperID */
	private String chapterName;
	/** partID */
	private String chapterCode;
	/** parentID */
	private String sortNo;
	/** limitMinute */
	private String level;
	/** score */
	private String pageCount;
	/** sequence */
	private String unit;
	/** createTime */
	private String extra;
	/** splitScore */
	private String thumbnail;
	/** creator */
	private String remark;
	/** centre id */
	private String title;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	public void setChapterCode(String chapterCode) {
		this.chapterCode = chapterCode;
	}

	public String getSortNo() {
		return sortNo;
	}

	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * The score is kept as a String, so a reader parses text such as "2.5" before doing any
	 * arithmetic.
	 */
	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
