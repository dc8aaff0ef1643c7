/*
 * Holds study-time and ranking percentages plus a prompt, filled through setters by
 * ReportParser.parsePercentReport.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 学习进度
 */
public class PercentReport implements Serializable {
	/**
	 * 学习时间超过百分比
	 */
	public float studyTimePercent = 0;
	/**
	 * 目前学习情况超过百分比
	 */
	public float beatPercent = 0;
	/**
	 * 提示语
	 */
	public String prompt = "";

	private boolean failed = false;

	public float getStudyTimePercent() {
		return studyTimePercent;
	}

	public void setStudyTimePercent(float studyTimePercent) {
		this.studyTimePercent = studyTimePercent;
	}

	public float getBeatPercent() {
		return beatPercent;
	}

	public void setBeatPercent(float beatPercent) {
		this.beatPercent = beatPercent;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
