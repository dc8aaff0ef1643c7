/*
 * Serializable analysis for one question. The caller sets identifying fields such as questionTitle
 * before QuestionAnalysisRequest.send, whose parse step then writes the server's analysis,
 * fallibilityOption, doQuestionCount, answer, accuracy, parentContent and points into this same
 * object. questionId, questionNo, wrongCount, difficulty and scoreRate have setters only.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;
import java.util.List;

public class ScanQuestionAnalysis implements Serializable {

	private String questionName;
	private int questionId;
	private String questionNo;
	private int wrongCount;
	private int difficulty;
	/**
	 * QuestionAnalysisRequest sends this value as its questionid parameter and as the first part
	 * of the signed string, so it must be set before send.
	 */
	private String questionTitle;
	private float scoreRate;
	private String answer;
	private String analysis;
	private String fallibilityOption;
	private int doQuestionCount;
	/**
	 * Kept as the server's text, not as a number.
	 */
	private String accuracy;
	/**
	 * After a successful parse this is never null: it holds the parentQuestion content or an empty
	 * string.
	 */
	private String parentContent;
	/**
	 * Replaced by a new list on each successful parse.
	 */
	private List<ScanPoint> points;

	/**
	 * Not filled by QuestionAnalysisRequest; it changes only through setRightCount.
	 */
	private int rightCount;

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public void setScoreRate(float scoreRate) {
		this.scoreRate = scoreRate;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getFallibilityOption() {
		return fallibilityOption;
	}

	public void setFallibilityOption(String fallibilityOption) {
		this.fallibilityOption = fallibilityOption;
	}

	public int getDoQuestionCount() {
		return doQuestionCount;
	}

	public void setDoQuestionCount(int doQuestionCount) {
		this.doQuestionCount = doQuestionCount;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public List<ScanPoint> getPoints() {
		return points;
	}

	public void setPoints(List<ScanPoint> points) {
		this.points = points;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public String getParentContent() {
		return parentContent;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

}
