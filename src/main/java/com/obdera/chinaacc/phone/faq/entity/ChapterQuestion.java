/*
 * Extends FaqQuestion, so a group carries every FaqQuestion field for its lead question and adds a
 * list of further questions plus strings for classroom type, courseware title, reply state, a
 * local copy of the question context and an image path. Restating Serializable changes nothing,
 * since FaqQuestion already implements it.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the Q&A lists: the first question of a topic and the questions asked under it.
 */
public class ChapterQuestion extends FaqQuestion implements Serializable {

	/**
	 * Kept by reference and null until setQuestions runs; code that adds to the returned list
	 * changes this group.
	 */
	private List<FaqQuestion> questions;
	private String classroomType;
	private String coursewareTitle;
	private String replyState;
	/**
	 * Kept apart from the inherited questionContext; setting one leaves the other unchanged.
	 */
	private String localQuestionContext;
	private String imagePath;

	public List<FaqQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<FaqQuestion> questions) {
		this.questions = questions;
	}

	public String getClassroomType() {
		return classroomType;
	}

	public void setClassroomType(String classroomType) {
		this.classroomType = classroomType;
	}

	public String getCoursewareTitle() {
		return coursewareTitle;
	}

	public void setCoursewareTitle(String coursewareTitle) {
		this.coursewareTitle = coursewareTitle;
	}

	public String getReplyState() {
		return replyState;
	}

	public void setReplyState(String replyState) {
		this.replyState = replyState;
	}

	public String getLocalQuestionContext() {
		return localQuestionContext;
	}

	public void setLocalQuestionContext(String localQuestionContext) {
		this.localQuestionContext = localQuestionContext;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
