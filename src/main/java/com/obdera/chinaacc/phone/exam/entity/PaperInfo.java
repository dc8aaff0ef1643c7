/*
 * Holds one exam centre's attributes as text, with one get/set pair per field and no parsing or
 * checks. Three of the pairs have a second set of names that share the same field. getUserAnswer
 * and setUserAnswer go to subjectName, getPoint and setPoint go to year, and getQuestionType and
 * setQuestionType go to status. Writing through either name changes what both names return. Every
 * value is a String, so a caller that needs a number or a flag must convert it and deal with null.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One exam centre (question bank).
 */
public class PaperInfo implements Serializable {

	/** centerID */
	private String subjectName;
	/** centerName */
	private String year;
	/** CenterYear */
	private String area;
	/** siteCourseID */
	private String status;
	/** siteCwID */
	private String code;
	/** openStatus */
	private String duration;
	/** centerType */
	private String paperType;
	/** createTime */
	private String grade;
	/** provideUser */
	private String section;
	/** subject id of the request */
	private String difficulty;
	/** uid */
	private String createTime;
	/** excSiteCourseID */
	private String updateTime;
	/** creator */
	private String tag;
	/** centerParam */
	private String level;
	/** description */
	private String source;
	/** sequence */
	private String chapter;
	/** "1" when one of its papers is downloaded */
	private String author;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Reads and writes subjectName. After setSubjectName("A"), setUserAnswer("B") makes
	 * getSubjectName() return "B".
	 */
	public String getUserAnswer() {
		return subjectName;
	}

	public void setUserAnswer(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Reads and writes year, so getPoint() and getYear() always return the same value.
	 */
	public String getPoint() {
		return year;
	}

	public void setPoint(String year) {
		this.year = year;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads and writes status. A question type written here replaces the status, and the reverse
	 * also holds.
	 */
	public String getQuestionType() {
		return status;
	}

	public void setQuestionType(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
