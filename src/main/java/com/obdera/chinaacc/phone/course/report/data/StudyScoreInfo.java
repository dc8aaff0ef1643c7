/*
 * Holds a study score with a teacher name, an image URL and two prompts, built by
 * ReportParser.parseScoreInfo. The fields start with defaults, so a failed load still has values
 * to show.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 学习评分
 */
public class StudyScoreInfo implements Serializable {
	public String score = "0";
	public String imgUrl = "";
	public String prompt = "";
	public String teacherName = "网校老师";
	public String lecturePrompt = "";
	private boolean loadFailed = false;

	/**
	 * The setter accepts null, so this getter falls back to "0" when null was stored.
	 */
	public String getScore() {
		return score == null ? "0" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns "" instead of a stored null, so callers can use the text without a null check.
	 */
	public String getPrompt() {
		return prompt == null ? "" : prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setLecturePrompt(String lecturePrompt) {
		this.lecturePrompt = lecturePrompt;
	}

	public void setLoadFailed(boolean loadFailed) {
		this.loadFailed = loadFailed;
	}
}
