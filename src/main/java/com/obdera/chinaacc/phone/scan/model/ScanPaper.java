/*
 * Serializable paper from a scan lookup: its name and summary, paging values (total count, page
 * size, page index) and three lists of questions, per-question analyses and knowledge points.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;
import java.util.List;

public class ScanPaper implements Serializable {

	private String paperName;
	private String summary;
	private int totalCount;
	private int pageSize;
	private int pageIndex;
	/**
	 * The lists are held by reference exactly as passed to their setters; none is created here, so
	 * each getter returns null until its setter has run.
	 */
	private List<ScanQuestion> questions;
	private List<ScanQuestionAnalysis> questionAnalyses;
	private List<ScanPoint> points;

	public String getPaperName() {
		return paperName;
	}

	public void setQuestionAnalyses(
			List<ScanQuestionAnalysis> questionAnalyses) {
		this.questionAnalyses = questionAnalyses;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getSummary() {
		return summary;
	}

	public void setQuestions(List<ScanQuestion> questions) {
		this.questions = questions;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setPoints(List<ScanPoint> points) {
		this.points = points;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<ScanQuestionAnalysis> getQuestionAnalyses() {
		return questionAnalyses;
	}

	public List<ScanQuestion> getQuestions() {
		return questions;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public List<ScanPoint> getPoints() {
		return points;
	}

}
