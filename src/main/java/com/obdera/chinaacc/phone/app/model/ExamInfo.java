/*
 * Carries one exam paper inside a question-detail object. Most paper setters write into inherited
 * question slots instead of fields of their own, so the paper can go wherever a question detail is
 * accepted. The remaining setters keep their values in private fields of this class.
 */
package com.obdera.chinaacc.phone.app.model;

import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;

/**
 * 考试信息
 */
public class ExamInfo extends QuestionDetail {

	/**
	 * Kept only in this subclass, outside the inherited slots, so code that reads the paper
	 * through the parent's getters does not get these values.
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

	/** The paper list's fields, under the names savePaper reads them by (createTime is optionA, ...). */
	public void setCreateTime(String createTime) {
		setOptionA(createTime);
	}

	public void setQuesCount(int quesCount) {
		// Stores the question count in the parent's rightNum slot. Like each mapped setter,
		// setQuesCount(20) replaces whatever that slot held before.
		setRightNum(quesCount);
	}

	public void setTotalScore(String totalScore) {
		setOptionE(totalScore);
	}

	public void setPaperNo(int paperNo) {
		setSort(paperNo);
	}

	public void setStatus(String status) {
		setOptionF(status);
	}

	public void setContestTimes(int contestTimes) {
		setIndex(contestTimes);
	}

	public void setPaperYear(int paperYear) {
		setDifficulty(paperYear);
	}

	public void setChapterId(int chapterId) {
		setWordCount(chapterId);
	}

	/** No paper column holds these: write-only, as score2 and answer2. */
	private int courseId;

	private boolean contest;

	private String paperCatId;

	private String chapter;

	private String suitNum;

	private String flag;

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setContest(boolean contest) {
		this.contest = contest;
	}

	public void setPaperCatId(String paperCatId) {
		this.paperCatId = paperCatId;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public void setSuitNum(String suitNum) {
		this.suitNum = suitNum;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
