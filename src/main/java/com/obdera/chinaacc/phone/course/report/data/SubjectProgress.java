/*
 * Holds one subject's id, name and completion percentage, one for each studyList entry parsed by
 * ReportParser.parseCourseReport. percentage is 0 when the entry has no value.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 课程学习
 */
public class SubjectProgress implements Serializable{
	private String subjectId;
	private String subjectName;
	private float percentage;//完成百分比
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public float getPercentage() {
		return percentage;
	}
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
}
