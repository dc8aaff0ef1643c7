/*
 * Holds one knowledge point row, with its question count and row number, as plain string
 * properties. No field is shared, converted or checked.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * A knowledge point with its count of error or favourite questions.
 */
public class PointWithCount implements Serializable {

	/**
	 * The count and row number are kept as text, so a caller that sorts or adds them must parse
	 * them and handle null or non-numeric values.
	 */
	private String quesCount;
	private String pointId;
	private String pointName;
	private String pointYear;
	private String rowNum;
	private String siteCourseId;

	public String getQuesCount() {
		return quesCount;
	}

	public void setQuesCount(String quesCount) {
		this.quesCount = quesCount;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointYear() {
		return pointYear;
	}

	public void setPointYear(String pointYear) {
		this.pointYear = pointYear;
	}

	public String getRowNum() {
		return rowNum;
	}

	public void setRowNum(String rowNum) {
		this.rowNum = rowNum;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

}
