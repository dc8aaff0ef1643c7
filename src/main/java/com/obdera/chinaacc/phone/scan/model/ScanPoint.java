/*
 * Serializable knowledge point: name, year, level, id, course, subject, board, ordering, question
 * count and score data, plus analysis text. QuestionAnalysisRequest builds these from the
 * related-point entries of a response, and PointAnalysisRequest fills in analysis on an existing
 * instance.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;

public class ScanPoint implements Serializable {
	private String pointName;
	private int pointYear;
	private int pointLevel;
	/**
	 * Kept as a String while courseId is an int; QuestionAnalysisRequest turns the numeric pointid
	 * into text, so a missing id arrives as "0".
	 */
	private String pointId;
	private int courseId;
	/**
	 * PointAnalysisRequest stores the response's pointDescribe text here, not in the pointDescribe
	 * field below.
	 */
	private String analysis;
	private String subjectName;
	private int questionCount;
	/**
	 * Text taken from each related point's boardID key when built by QuestionAnalysisRequest.
	 */
	private String boardId;
	private int sortOrder;
	private String pointDescribe;
	private int totalScore;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public void setPointYear(int pointYear) {
		this.pointYear = pointYear;
	}

	public int getPointLevel() {
		return pointLevel;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setPointLevel(int pointLevel) {
		this.pointLevel = pointLevel;
	}

	public String getPointId() {
		return pointId;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPointDescribe(String pointDescribe) {
		this.pointDescribe = pointDescribe;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getTotalScore() {
		return totalScore;
	}

}
