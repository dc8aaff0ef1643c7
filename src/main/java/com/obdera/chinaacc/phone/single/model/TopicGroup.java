package com.obdera.chinaacc.phone.single.model;

import java.util.List;

/**
 * A list reply: the code as title, the message as summary, and its entries.
 */
public class TopicGroup {
	private String title;
	private String summary;
	/**
	 * Null until setTopics; the list is kept by reference, so the caller's later changes show
	 * through.
	 */
	private List<Topic> topics;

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

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
}
