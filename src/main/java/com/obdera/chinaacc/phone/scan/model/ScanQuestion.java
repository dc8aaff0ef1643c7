/*
 * Serializable question as shown after a scan, with its paper, score, correct and student answers,
 * difficulty, attempt counts, remark and image links. Only imageUrl has a getter; every other
 * field can be set, and this class defines no toString or equals that would read them.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;

public class ScanQuestion implements Serializable {
	private int questionId;
	private int paperId; // 试卷id
	private String paperName; // 试卷名字
	private int score;
	private String answer; // 答案
	/**
	 * sortIndex is the question's position number, not questionId, which is a separate field.
	 */
	private int sortIndex; // 题的ID 1,2.....
	private String title; // 题内容
	private int difficulty; // 难度系数
	/**
	 * Stays false until setCollected is called.
	 */
	private boolean collected; // 是否被收藏
	private int doCount;
	private String analysis;
	private String studentAnswer;// 学生答案
	private String remark;
	/**
	 * correctCount, wrongCount and doCount are set independently; nothing here keeps them
	 * consistent with each other.
	 */
	private int correctCount;
	private int wrongCount;
	private String imageUrl;
	/**
	 * Held separately from imageUrl and has no getter.
	 */
	private String thumbnail;

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public void setDoCount(int doCount) {
		this.doCount = doCount;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setStudentAnswer(String studentAnswer) {
		this.studentAnswer = studentAnswer;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
