/*
 * Holds one answer as plain state: the question and faq ids it belongs to, its text, times,
 * answerer name, an int evaluation, an image path and a user id. FaqQuestion carries one of these
 * in its answer field.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A teacher's answer to a question.
 */
public class FaqAnswer implements Serializable {

	/**
	 * questionId is an int here, while FaqQuestion keeps its question id as a String and the
	 * faq_answer table declares questionID TEXT, so a value moving between them has to be
	 * converted.
	 */
	private int questionId;
	private int faqId;
	private String answerContent;
	/**
	 * answerTime and createTime are two separate strings; setting one does not touch the other.
	 */
	private String answerTime;
	private String answererName;
	private String createTime;
	/**
	 * evaluationValue reads 0 until set; the faq_answer table keeps its evaluationValue column as
	 * TEXT.
	 */
	private int evaluationValue;
	private String answerImagePath;
	private String userId;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getFaqId() {
		return faqId;
	}

	public void setFaqId(int faqId) {
		this.faqId = faqId;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswererName() {
		return answererName;
	}

	public void setAnswererName(String answererName) {
		this.answererName = answererName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getEvaluationValue() {
		return evaluationValue;
	}

	public void setEvaluationValue(int evaluationValue) {
		this.evaluationValue = evaluationValue;
	}

	public String getAnswerImagePath() {
		return answerImagePath;
	}

	public void setAnswerImagePath(String answerImagePath) {
		this.answerImagePath = answerImagePath;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
