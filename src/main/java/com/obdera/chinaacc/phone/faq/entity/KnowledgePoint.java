/*
 * Describes one knowledge point by its id, name and an int level, with the id of the question it
 * belongs to.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A knowledge point of a daily-practice question.
 */
public class KnowledgePoint implements Serializable {

	private String pointId;
	private String pointName;
	/**
	 * pointLevel is an int and reads 0 until set; questionId is a String, as in FaqQuestion.
	 */
	private int pointLevel;
	private String questionId;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public int getPointLevel() {
		return pointLevel;
	}

	public void setPointLevel(int pointLevel) {
		this.pointLevel = pointLevel;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
