/*
 * Serializable entry holding a title, url, cover, date, author, summary and tag, all null until
 * set. Cover, date, author and summary have setters only, so within this class only title, url and
 * tag can be read back.
 */
package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;

public class HomeEntry implements Serializable {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

    /**
     * The cover is write-only here, like date, author and summary below.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    private String cover;

    public void setDate(String date) {
        this.date = date;
    }

    private String date;

    public void setAuthor(String author) {
        this.author = author;
    }

    private String author;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    private String summary;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String tag;
}
