/*
 * Serializable holder for one option of a question. Several accessor pairs share one field:
 * getOption and setOption use answer; getValue, getOptionValue and their setters use analysis; and
 * getSequence and setSequence use score. Setting a value through one name therefore changes what
 * all its aliases return.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One option of a question.
 */
public class AnswerItem implements Serializable {

	/** questionID of the option */
	private int userId;
	/** quesOption, the option text */
	private String answer;
	/** quesValue, the letter shown before the option */
	private String analysis;
	/** sequence */
	private int score;
	/** display state: 0 none, 3 chosen */
	private int status;
	/**
	 * optionId and questionId are plain fields with no aliases, kept apart from userId.
	 */
	private int optionId;
	private int questionId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getOption() {
		return answer;
	}

	public void setOption(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getValue() {
		return analysis;
	}

	public void setValue(String analysis) {
		this.analysis = analysis;
	}

	public String getOptionValue() {
		return analysis;
	}

	public void setOptionValue(String analysis) {
		this.analysis = analysis;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSequence() {
		return score;
	}

	public void setSequence(int score) {
		this.score = score;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The field comment names only 0 and 3; the setter accepts any int and checks nothing.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

}
