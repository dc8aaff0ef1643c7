/*
 * A plain bean with one getter and one setter per field and no checks or conversions. The date
 * stays a string, the numeric fields default to 0 and the string fields stay null until set.
 */
package com.obdera.chinaacc.phone.single.model;

/**
 * One entry of a list reply (ActivityListRequest: a hot event).
 */
public class LessonItem {
	private int status;
	private int id;
	private int count;
	private String link;
	private String content;
	private String date;
	private String title;
	private String author;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
