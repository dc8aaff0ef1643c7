/*
 * Serializable record of one question-and-answer entry: who asked, its board, topic and category
 * ids, the question title and text, and the answer with its author and time. Every field is a
 * String, including isAnswer, so callers compare that flag as text. Identity comes from faqId
 * alone through equals.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;

public class ScanFaq implements Serializable {
	private String userName;
	private String boardId;
	private String faqId;
	private String title;
	private String createTime;
	private String content;
	private String topicId;
	private String categoryId;
	private String answer;
	private String answerTime;
	/**
	 * A String rather than a boolean; whatever text is set is kept unchanged.
	 */
	private String isAnswer;
	private String answererName;

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAnswer() {
		return answer;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswererName() {
		return answererName;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getIsAnswer() {
		return isAnswer;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public void setAnswererName(String answererName) {
		this.answererName = answererName;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Prints every field, including title, createTime, boardId, categoryId and answerTime, which
	 * have setters but no getters.
	 */
	@Override
	public String toString() {
		return "ScanFaq [userName=" + userName + ", boardId=" + boardId + ", faqId=" + faqId + ", title=" + title
				+ ", createTime=" + createTime + ", content=" + content + ", topicId=" + topicId + ", categoryId="
				+ categoryId + ", answer=" + answer + ", answerTime=" + answerTime + ", isAnswer=" + isAnswer
				+ ", answererName=" + answererName + "]";
	}

	/**
	 * Two entries are equal when their faqId strings match, whatever their other fields hold, so
	 * List.contains, indexOf and remove locate an entry by faqId.
	 */
	@Override
	public boolean equals(Object o) {
		ScanFaq faq = (ScanFaq) o;
		return faqId.equals(faq.getFaqId());

	}
}
