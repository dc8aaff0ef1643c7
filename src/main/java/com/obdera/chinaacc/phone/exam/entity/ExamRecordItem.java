/*
 * Holds the four string ids of a favourite question that is kept locally until it is sent. The
 * start-time accessors read and write the same field as the site course id accessors. The
 * section-id accessors share one field with the question id accessors.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * A favourite question not yet sent to the server.
 */
public class ExamRecordItem implements Serializable {

	private String siteCourseId;
	private String chapterId;
	private String questionId;
	private String userId;

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	/**
	 * Reads and writes siteCourseId, so setStartTime overwrites the site course id.
	 */
	public String getStartTime() {
		return siteCourseId;
	}

	public void setStartTime(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * Shares questionId, so setSectionId("7") makes getQuestionId() return "7".
	 */
	public String getSectionId() {
		return questionId;
	}

	public void setSectionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
