/*
 * Holds the chapter, course and site course ids and the chapter name of a homework, together with
 * a cache key, all as strings.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * The chapter a homework belongs to.
 */
public class TaskQuestionInfo implements Serializable {

	private String chapterId;
	private String chapterName;
	private String courseId;
	private String siteCourseId;
	/**
	 * Stored and returned as given. No key is built from the other fields here.
	 */
	private String cacheKey;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

}
