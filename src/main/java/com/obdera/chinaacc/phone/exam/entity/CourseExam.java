/*
 * Serializable bean for one listed question. It holds String fields whose comments name the values
 * they carry, a finished flag and its list of options. Identity is defined by paperId alone, which
 * its comment ties to questionID, through both equals and hashCode. Two instances with the same id
 * are equal whatever else they hold. So contains, remove and hash-based sets of chosen questions
 * work on ids only.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One question in the error or favourite edit list.
 */
public class CourseExam implements Serializable {

	/** content */
	private String subject;
	/** quesType */
	private String title;
	/** questionID */
	private String paperId;
	/** errorTimes */
	private String startTime;
	/** rightAnswer */
	private String endTime;
	/** lastTime */
	private String duration;
	/** analysis */
	private String totalScore;
	/** currStatus */
	private String passScore;
	/** parentID */
	private String remark;
	/** parentContent */
	private String updateTime;
	/** score */
	private String creator;
	/** splitScore */
	private String createTime;
	/** quesViewType */
	private String type;
	/** siteCourseID */
	private String summary;
	/**
	 * level, region and status carry no column comment and have no aliases.
	 */
	private String level;
	private String region;
	private String status;
	private boolean finished;
	/** the options */
	private List<AnswerItem> questions;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getPassScore() {
		return passScore;
	}

	public void setPassScore(String passScore) {
		this.passScore = passScore;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public List<AnswerItem> getQuestions() {
		return questions;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show here.
	 */
	public void setQuestions(List<AnswerItem> questions) {
		this.questions = questions;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) is false; a subclass instance with the
		// same id still counts as equal.
		if (!(o instanceof CourseExam)) {
			return false;
		}
		String id = ((CourseExam) o).paperId;
		// Two null ids are equal, while a null and a non-null id are not. Ids compare as strings,
		// so "12" equals "12" but not "012".
		return paperId == null ? id == null : paperId.equals(id);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so equal objects share a hash, and a null id
		// hashes to 0. Changing paperId while the object sits in a HashSet leaves it under its old
		// hash, where lookups no longer find it.
		return paperId == null ? 0 : paperId.hashCode();
	}

}
