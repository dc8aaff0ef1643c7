/*
 * Serializable record in which every String field is read and written by two getter and setter
 * pairs under different names. Writing through either name changes what the other returns.
 * Equality and hashing follow questionKey when either record has one, and fallbackKey otherwise.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One paper score record (a finished or paused paper).
 */
public class QuestionInfo implements Serializable {

	/** _id */
	private String fallbackKey;
	/** score of the user */
	private String difficulty;
	/** createTime */
	private String score;
	/** paperName */
	private String tip;
	/** paperViewID */
	private String questionTitle;
	/** synstatus, the paperScoreID on the server */
	private String questionKey;
	/** centerName */
	private String point;
	/** paperID */
	private String note;
	/** siteCourseID */
	private String questionType;
	/** centerID */
	private String userAnswer;
	/**
	 * The only field with one name; isCollected and getCollected both read it.
	 */
	private boolean collected;
	/** paperScore */
	private String analysis;
	/** spendTime, seconds */
	private String subject;
	/** userID */
	private String source;

	public String getFallbackKey() {
		return fallbackKey;
	}

	public void setFallbackKey(String fallbackKey) {
		this.fallbackKey = fallbackKey;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Reads and writes the same field as getDifficulty and setDifficulty.
	 */
	public String getTotalScore() {
		return difficulty;
	}

	public void setTotalScore(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Shares its field with getScore and setScore.
	 */
	public String getCreateTime() {
		return score;
	}

	public void setCreateTime(String score) {
		this.score = score;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Shares its field with getTip and setTip.
	 */
	public String getPaperName() {
		return tip;
	}

	public void setPaperName(String tip) {
		this.tip = tip;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	/**
	 * Shares its field with getQuestionTitle and setQuestionTitle.
	 */
	public String getPaperViewId() {
		return questionTitle;
	}

	public void setPaperViewId(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionKey() {
		return questionKey;
	}

	public void setQuestionKey(String questionKey) {
		this.questionKey = questionKey;
	}

	/**
	 * Shares its field with getQuestionKey, so changing the sync status also changes equality and
	 * the hash code.
	 */
	public String getSynStatus() {
		return questionKey;
	}

	public void setSynStatus(String questionKey) {
		this.questionKey = questionKey;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * Shares its field with getPoint and setPoint.
	 */
	public String getCenterName() {
		return point;
	}

	public void setCenterName(String point) {
		this.point = point;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Shares its field with getNote and setNote.
	 */
	public String getPaperId() {
		return note;
	}

	public void setPaperId(String note) {
		this.note = note;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * Shares its field with getQuestionType and setQuestionType.
	 */
	public String getSiteCourseId() {
		return questionType;
	}

	public void setSiteCourseId(String questionType) {
		this.questionType = questionType;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public boolean isCollected() {
		return collected;
	}

	public boolean getCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * Shares its field with getAnalysis and setAnalysis.
	 */
	public String getPaperScore() {
		return analysis;
	}

	public void setPaperScore(String analysis) {
		this.analysis = analysis;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Shares its field with getSubject and setSubject.
	 */
	public String getSpendTime() {
		return subject;
	}

	public void setSpendTime(String subject) {
		this.subject = subject;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also returns false for null.
		if (!(o instanceof QuestionInfo)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		QuestionInfo other = (QuestionInfo) o;
		String key = other.questionKey;
		// When either record has a questionKey, only questionKeys decide: "7" against null is
		// unequal even if the fallback keys match.
		if (questionKey != null || key != null) {
			return questionKey == null ? key == null : questionKey.equals(key);
		}
		// With no questionKey on either side, records are equal only through a shared non-null
		// fallbackKey; two keyless records are equal only to themselves.
		return fallbackKey != null && fallbackKey.equals(other.fallbackKey);
	}

	@Override
	public int hashCode() {
		// Follows the same key order as equals, so equal records hash alike; changing either key
		// while the record is in a hashed collection leaves it in the wrong bucket.
		if (questionKey != null) {
			return questionKey.hashCode();
		}
		return fallbackKey != null ? fallbackKey.hashCode() : System.identityHashCode(this);
	}

}
