/*
 * Holds the eight text attributes of one part of a paper, with one plain get/set pair per field.
 * No field is shared with another, converted or checked, so every value is returned exactly as it
 * was set. That includes null for any field that was never set.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One part of a paper.
 */
public class SubjectInfo implements Serializable {

	/** partID */
	private String parentId;
	/** paperID */
	private String name;
	/** partName */
	private String rootId;
	/** sequence */
	private String code;
	/** createTime */
	private String tag;
	/** creator */
	private String url;
	/** quesViewType */
	private String icon;
	/** randomNum */
	private String note;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
