package com.obdera.chinaacc.phone.single.model;

import java.io.Serializable;

/**
 * One entry of a list reply (LocationListRequest: a nearby user).
 */
public class Topic implements Serializable {
	private String id;
	private String code;
	private String title;
	private String summary;
	private String image;
	private String date;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
