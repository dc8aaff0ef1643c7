/*
 * Holds one top-student entry. GoodStudentRequest.parseGoodStudents fills it with optString, so a
 * key missing from the reply is stored as an empty string rather than null.
 */
package com.obdera.chinaacc.phone.find.model;

public class GoodStudent {

	private String iconUrl;
	private String userName;
	private String province;
	private String studyTime;
	private String sex;
	/**
	 * Kept as the text the server sent, so comparing two values compares strings, not numbers.
	 */
	private String rowNum;
	private String city;
	private String eduSubjectId;
	private String userId;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRowNum() {
		return rowNum;
	}

	public void setRowNum(String rowNum) {
		this.rowNum = rowNum;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEduSubjectId(String eduSubjectId) {
		this.eduSubjectId = eduSubjectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
