package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * The place of one question in a paper: its part and its number.
 */
public class ExamHistoryItem implements Serializable {

	/**
	 * Example: the 2nd sub-question of the 3rd question in part 1 has partIndex 1, index 3 and
	 * subIndex 2.
	 */
	private String questionId;
	/** title of the part or question type */
	private String partName;
	/** 1-based number of the part */
	private int partIndex;
	/** 1-based number of the question in its part */
	private int index;
	/** 1-based number of a sub-question in its composite question, 0 for none */
	private int subIndex;
	private int status;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * getExamName is another name for questionId.
	 */
	public String getExamName() {
		return questionId;
	}

	public void setExamName(String questionId) {
		this.questionId = questionId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	/**
	 * getExamDate and getTypeName both read partName.
	 */
	public String getExamDate() {
		return partName;
	}

	public void setExamDate(String partName) {
		this.partName = partName;
	}

	public String getTypeName() {
		return partName;
	}

	public void setTypeName(String partName) {
		this.partName = partName;
	}

	public int getPartIndex() {
		return partIndex;
	}

	public void setPartIndex(int partIndex) {
		this.partIndex = partIndex;
	}

	/**
	 * getDuration and getTypeIndex both read partIndex.
	 */
	public int getDuration() {
		return partIndex;
	}

	public void setDuration(int partIndex) {
		this.partIndex = partIndex;
	}

	public int getTypeIndex() {
		return partIndex;
	}

	public void setTypeIndex(int partIndex) {
		this.partIndex = partIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * getScore, getQuestionIndex and getIndexInType all read index.
	 */
	public int getScore() {
		return index;
	}

	public void setScore(int index) {
		this.index = index;
	}

	public int getQuestionIndex() {
		return index;
	}

	public void setQuestionIndex(int index) {
		this.index = index;
	}

	public int getIndexInType() {
		return index;
	}

	public void setIndexInType(int index) {
		this.index = index;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}

	/**
	 * getQuestionCount reads subIndex, not a count of questions.
	 */
	public int getQuestionCount() {
		return subIndex;
	}

	public void setQuestionCount(int subIndex) {
		this.subIndex = subIndex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
