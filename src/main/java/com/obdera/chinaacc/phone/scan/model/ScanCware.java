/*
 * Serializable holder for one lesson video of a course in scan results, carrying its URL, image,
 * teacher text, purchase flag, length, year name and several identifiers. It holds no logic:
 * values go in through setters and come out through getters or toString. rowNum, isMobileClass and
 * pointID have setters but no getters, so outside this class they show up only in the toString
 * text.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;

public class ScanCware implements Serializable {
	private String videoUrl; // 课程下的每节课的路径
	private String cwareImg; // 课程图片路径地址
	private String teacherList; // 老师名称
	/**
	 * The boolean property is exposed as setBuy and isBuy, so bean-style tools see a property
	 * named buy, not isBuy.
	 */
	private boolean isBuy; // 是否已经购买
	private int rowNum;
	private int videoID; // 课程下的每节课的id
	private int innerCwareID;
	private String videoName; // 课程下的每节名称
	/**
	 * A plain int exactly as set; no unit conversion happens here.
	 */
	private int videoLen; // 课程下的每节课的时长
	private String cYearName;
	private int isMobileClass;
	private String cwareHomeName; // 课程名
	private int pointID;
	/**
	 * Kept as text exactly as supplied; nothing here parses it as a date.
	 */
	private String timeStart;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCwareImg() {
		return cwareImg;
	}

	public void setCwareImg(String cwareImg) {
		this.cwareImg = cwareImg;
	}

	public String getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(String teacherList) {
		this.teacherList = teacherList;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getVideoID() {
		return videoID;
	}

	public void setVideoID(int videoID) {
		this.videoID = videoID;
	}

	public int getInnerCwareID() {
		return innerCwareID;
	}

	public void setInnerCwareID(int innerCwareID) {
		this.innerCwareID = innerCwareID;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setVideoLen(int videoLen) {
		this.videoLen = videoLen;
	}

	public String getCYearName() {
		return cYearName;
	}

	public void setCYearName(String cYearName) {
		this.cYearName = cYearName;
	}

	public void setIsMobileClass(int isMobileClass) {
		this.isMobileClass = isMobileClass;
	}

	public void setCwareHomeName(String cwareName) {
		this.cwareHomeName = cwareName;
	}

	public void setPointID(int pointID) {
		this.pointID = pointID;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public int getVideoLen() {
		return videoLen;
	}

	public String getCwareHomeName() {
		return cwareHomeName;
	}

	public boolean isBuy() {
		return isBuy;
	}

	/**
	 * Prints every field, including the three that have no getter.
	 */
	@Override
	public String toString() {
		return "ScanCware [cwareImg=" + cwareImg + ", teacherList=" + teacherList + ", videoName=" + videoName
				+ ", cYearName=" + cYearName + ", rowNum=" + rowNum + ", videoID=" + videoID + ", innerCwareID="
				+ innerCwareID + ", videoLen=" + videoLen + ", isMobileClass=" + isMobileClass + ", pointID=" + pointID
				+ ", videoUrl=" + videoUrl + ", cwareHomeName=" + cwareHomeName + ", isBuy=" + isBuy + ", timeStart="
				+ timeStart + "]";
	}

}
