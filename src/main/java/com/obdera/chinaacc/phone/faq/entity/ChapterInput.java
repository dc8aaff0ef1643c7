/*
 * Carries the position of a question in the book as seven strings: chapter title and name, page,
 * question and section numbers, and the chapter and course ids. No field is checked or derived
 * from another; each holds what its setter was given.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * Where in the book a question is: what the user entered on the chapter screen.
 */
public class ChapterInput implements Serializable {

	private String chapterTitle;
	private String chapterName;
	/**
	 * pageNum, questionNum and sectionNum are strings, so a value such as "12" is kept as text;
	 * nothing here checks that it is numeric, and a caller parses it before any arithmetic.
	 */
	private String pageNum;
	private String questionNum;
	private String sectionNum;
	/**
	 * chapterId and courseId are strings too, unlike the int chapterListId of ChapterItem.
	 */
	private String chapterId;
	private String courseId;

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}

	public String getSectionNum() {
		return sectionNum;
	}

	public void setSectionNum(String sectionNum) {
		this.sectionNum = sectionNum;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

}
