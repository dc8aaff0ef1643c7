package com.obdera.chinaacc.phone.single.model;

import java.util.List;

/**
 * A list reply: the code as title, the message as description, and its entries.
 */
public class Section {
	private String title;
	private String description;
	/**
	 * Null until setItems is called; getItems returns the same list reference that was set.
	 */
	private List<LessonItem> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<LessonItem> getItems() {
		return items;
	}

	public void setItems(List<LessonItem> items) {
		this.items = items;
	}
}
