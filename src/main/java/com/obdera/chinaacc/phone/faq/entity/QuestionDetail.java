package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A Q&A question; the home page keeps its highlight (topic and content) in it.
 */
public class QuestionDetail implements Serializable {

	private String topicId;
	private String content;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
