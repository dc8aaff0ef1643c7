/*
 * Holds the figures of one paper score record. Each field is reached through two pairs of names.
 * totalCount is shared with the answer num accessors, rightCount with the right num accessors,
 * wrongCount with the question total num accessors, and resultText with the total score accessors.
 * rank is shared with the total time accessors, examName with the paper score id accessors, and
 * createTime with the uid accessors.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * Details of one paper score record.
 */
public class ScoreDetail implements Serializable {

	/** quesAnswerNum */
	private int totalCount;
	/** quesRightNum */
	private int rightCount;
	/** quesTotalNum */
	private int wrongCount;
	/** totalScore */
	private String resultText;
	/** totalTime */
	private int rank;
	/** paperScoreID */
	private String examName;
	/** userID */
	private String createTime;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Reads and writes totalCount.
	 */
	public int getAnswerNum() {
		return totalCount;
	}

	public void setAnswerNum(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getRightNum() {
		return rightCount;
	}

	public void setRightNum(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	/**
	 * Shares wrongCount, so setQuestionTotalNum(50) makes getWrongCount() return 50.
	 */
	public int getQuestionTotalNum() {
		return wrongCount;
	}

	public void setQuestionTotalNum(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

	public String getTotalScore() {
		return resultText;
	}

	public void setTotalScore(String resultText) {
		this.resultText = resultText;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Shares rank, so a total time written here is returned by getRank().
	 */
	public int getTotalTime() {
		return rank;
	}

	public void setTotalTime(int rank) {
		this.rank = rank;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	/**
	 * Reads and writes examName.
	 */
	public String getPaperScoreId() {
		return examName;
	}

	public void setPaperScoreId(String examName) {
		this.examName = examName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Shares createTime, so a uid set here replaces the create time, and the reverse also holds.
	 */
	public String getUid() {
		return createTime;
	}

	public void setUid(String createTime) {
		this.createTime = createTime;
	}

}
