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
	/** The sort weight of a nearby user (NearbyUserActivity): higher comes first. */
	public int count;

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

	public String getCode() {
		return code;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	/** The fields of a nearby user as LocationListRequest fills them. */
	public String getUserName() {
		return title;
	}

	/**
	 * These nearby-user getters read the generic fields: name is title, icon is date, sex is link,
	 * distance is summary. Setting one field changes both getters that read it.
	 */
	public String getIconUrl() {
		return date;
	}

	public String getSex() {
		return link;
	}

	public String getDistance() {
		return summary;
	}
}
