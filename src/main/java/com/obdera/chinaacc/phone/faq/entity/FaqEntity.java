/*
 * Holds one entry of a board's question list. All private fields are strings with plain accessors,
 * ids and flags included; three public fields carry voice playback details and are read and
 * written directly. Most field names match, ignoring case, columns of the FAQ_LISTINFOS table;
 * subjectId and chapterId do not.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A question of a board's Q&A list (FAQ_MY_FAQ_LISTS).
 */
public class FaqEntity implements Serializable {

	/**
	 * Every private field is a String, flags such as isAnswer and voiceFlag included, so a value
	 * such as "1" is compared with equals, not ==, and an unset field reads null.
	 */
	private String faqId;
	private String topicId;
	private String title;
	private String content;
	private String createTime;
	private String boardId;
	private String questionId;
	private String faqFlag;
	private String answererName;
	/**
	 * isAnswer is a String here but an int in FaqQuestion, so copying between the two needs a
	 * parse one way and String.valueOf the other.
	 */
	private String isAnswer;
	private String categoryId;
	private String chapterNum;
	private String voiceFlag;
	private String pictureFlag;
	private String subjectId;
	private String chapterId;
	/**
	 * uid is a String here, while the FAQ_LISTINFOS table declares its uid column INTEGER.
	 */
	private String uid;
	/**
	 * voiceUrl, voiceLength and playing are public and have no accessors, so any code holding the
	 * object writes them directly; voiceUrl reads null, voiceLength 0 and playing false until
	 * assigned.
	 */
	public String voiceUrl;
	public int voiceLength;
	public boolean playing;

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getFaqFlag() {
		return faqFlag;
	}

	public void setFaqFlag(String faqFlag) {
		this.faqFlag = faqFlag;
	}

	public String getAnswererName() {
		return answererName;
	}

	public void setAnswererName(String answererName) {
		this.answererName = answererName;
	}

	public String getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(String chapterNum) {
		this.chapterNum = chapterNum;
	}

	public String getVoiceFlag() {
		return voiceFlag;
	}

	public void setVoiceFlag(String voiceFlag) {
		this.voiceFlag = voiceFlag;
	}

	public String getPictureFlag() {
		return pictureFlag;
	}

	public void setPictureFlag(String pictureFlag) {
		this.pictureFlag = pictureFlag;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
