/*
 * Serializable totals for one course's error or favourite list. The counts are kept as Strings,
 * alongside the list of points that PointWithCountAdapter can show as rows.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Totals of the error book or favourites of one course.
 */
public class ErrorStoreTotalInfo implements Serializable {

	private String totalNum;
	/** count of related points */
	private String doneNum;
	/**
	 * Held by reference and null until set.
	 */
	private ArrayList<PointWithCount> pointInfos;

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getDoneNum() {
		return doneNum;
	}

	public void setDoneNum(String doneNum) {
		this.doneNum = doneNum;
	}

	public ArrayList<PointWithCount> getPointInfos() {
		return pointInfos;
	}

	public void setPointInfos(ArrayList<PointWithCount> pointInfos) {
		this.pointInfos = pointInfos;
	}

}
