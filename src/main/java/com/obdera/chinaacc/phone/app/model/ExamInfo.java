package com.obdera.chinaacc.phone.app.model;

import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;

/**
 * 考试信息
 */
public class ExamInfo extends QuestionDetail {

	/**
	 * Adds a second score and answer, completion state, title and paper id to the inherited
	 * question detail. All of them are write-only here.
	 */
	private int score2;

	private String answer2;

	public void setScore2(int score2) {
		this.score2 = score2;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	private boolean finished;

	private String title;

	private String paperId;

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}
}
