/*
 * Holds one answered question: the answers, the score it earned, its full score, its type, the
 * time spent and the local record it belongs to. Many alias pairs share fields. rightAnswer is
 * shared with the section name accessors, result with the result type, right state and correct
 * state accessors, and score with the chapter name, question score and max score accessors.
 * questionType is shared with the total count accessors and the quesType text accessors, and
 * quesTime with the time accessors. QuestionService fills one per downloaded answer and saves it
 * through ExamDao.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * The result of one answered question: graded, saved and sent with the same fields.
 */
public class QuestionResult implements Serializable {

	private String questionId;
	private String userAnswer;
	private String rightAnswer;
	/** the score the answer earned */
	private String userScore;
	/** 1 right, 0 wrong (or partly right), 2 subjective (scored by the user) */
	private int result;
	/** the full score of the question */
	private float score;
	private float splitScore;
	/** quesTypeID */
	private int questionType;
	/** seconds spent on the question */
	private Integer quesTime;
	/** id of the paper score row the answer belongs to */
	private int paperScoreId;
	private String explanation;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	/**
	 * Reads and writes rightAnswer.
	 */
	public String getSectionName() {
		return rightAnswer;
	}

	public void setSectionName(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * The result type, right state and correct state accessors, together with getResult, all share
	 * one int. A write through any of them is seen by all four.
	 */
	public int getResultType() {
		return result;
	}

	public void setResultType(int result) {
		this.result = result;
	}

	public int getRightState() {
		return result;
	}

	public void setRightState(int result) {
		this.result = result;
	}

	public int getCorrectState() {
		return result;
	}

	public void setCorrectState(int result) {
		this.result = result;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * This pair, the question score pair and the max score pair all read and write score.
	 */
	public float getChapterName() {
		return score;
	}

	public void setChapterName(float score) {
		this.score = score;
	}

	public float getQuestionScore() {
		return score;
	}

	public void setQuestionScore(float score) {
		this.score = score;
	}

	public float getMaxScore() {
		return score;
	}

	public void setMaxScore(float score) {
		this.score = score;
	}

	public float getSplitScore() {
		return splitScore;
	}

	public void setSplitScore(float splitScore) {
		this.splitScore = splitScore;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	/**
	 * Reads and writes questionType.
	 */
	public int getTotalCount() {
		return questionType;
	}

	public void setTotalCount(int questionType) {
		this.questionType = questionType;
	}

	public Integer getQuesTime() {
		return quesTime;
	}

	public void setQuesTime(Integer quesTime) {
		this.quesTime = quesTime;
	}

	/**
	 * Reads and writes quesTime, which is an Integer and stays null until it is set.
	 */
	public Integer getTime() {
		return quesTime;
	}

	public void setTime(Integer quesTime) {
		this.quesTime = quesTime;
	}

	public int getPaperScoreId() {
		return paperScoreId;
	}

	public void setPaperScoreId(int paperScoreId) {
		this.paperScoreId = paperScoreId;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	/**
	 * Returns the int as text, for example 3 becomes "3" and an unset type becomes "0".
	 */
	public String getQuesType() {
		return String.valueOf(questionType);
	}

	public void setQuesType(String quesType) {
		try {
			// Integer.parseInt accepts only an optional sign and digits, so "2" stores 2 while "
			// 2", "2.0" or "abc" fail to parse.
			this.questionType = Integer.parseInt(quesType);
		} catch (NumberFormatException e) {
			// Null or unparseable text stores 0 instead of throwing.
			this.questionType = 0;
		}
	}

}
