/*
 * Holds learning progress for the current scope, built by ReportParser.parseCourseReport from
 * response JSON. It carries a completion percentage with two prompt strings, per-subject progress
 * and per-section listening times. The failed flag is set when parsing throws after the report was
 * created.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseReport implements Serializable {
	/**
	 * 当前范畴学习完成百分比
	 */
	private float currentPercent;
	/**
	 * 当前范畴学习提示语
	 */
	private String currentPrompt;
	/**
	 * 当前范畴学习情况说明
	 */
	private String coursePrompt;
	/**
	 * 课程学习
	 */
	private List<SubjectProgress> subjects = new ArrayList<SubjectProgress>();
	private List<SectionReport> sections = new ArrayList<SectionReport>();
	private boolean failed = false;
	
	
	public String getCurrentPrompt() {
		return currentPrompt;
	}
	public void setCurrentPrompt(String currentPrompt) {
		this.currentPrompt = currentPrompt;
	}
	public String getCoursePrompt() {
		return coursePrompt;
	}
	public void setCoursePrompt(String coursePrompt) {
		this.coursePrompt = coursePrompt;
	}
	public float getCurrentPercent() {
		return currentPercent;
	}
	public void setCurrentPercent(float currentPercent) {
		this.currentPercent = currentPercent;
	}
	public List<SubjectProgress> getSubjects() {
		return subjects;
	}
	/**
	 * Stores the given list reference and does not copy it. The parser passes a fresh list, which
	 * is empty when studyList is absent.
	 */
	public void setSubjects(List<SubjectProgress> subjects) {
		this.subjects = subjects;
	}
	
	public void setSections(List<SectionReport> sections) {
		this.sections = sections;
	}
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
