/*
 * Holds one paper or question row for the exam screens. Several fields are reached through more
 * than one pair of names. sort is reached through the paper id and note id accessors, content
 * through the paper name accessors, and analysis through the paper view id and question title
 * accessors. source is reached through the paper view name accessors and difficulty through the
 * question count accessors. Writing through any alias changes every name on that field.
 * QuestionService reads wordCount as a chapter id, analysis as a paper view id, sort as a paper
 * id, questionKey as a server record id and difficulty as a local record id.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One paper of an exam centre.
 */
public class QuestionDetail implements Serializable {

	/** paperID */
	private int sort;
	/** paperCatID */
	private String optionB;
	/** paperYear */
	private int type;
	/** paperName */
	private String content;
	/** totalScore */
	private String optionE;
	/** createTime */
	private String optionA;
	/** courseID */
	private int score;
	/** chapter */
	private String optionC;
	/** suitNum */
	private String optionD;
	/** status */
	private String optionF;
	/** creator */
	private String answer;
	/** chapterID */
	private int wordCount;
	/** paperViewID */
	private String analysis;
	/** paperViewName */
	private String source;
	/** paperOpenStatus */
	private String tip;
	/** sequence */
	private int count;
	/** quesNum */
	private int rightNum;
	/** contestTimes, the attempt limit */
	private int index;
	/** undone questions */
	private int wrongNum;
	/** error questions */
	private int blankNum;
	/** favourite questions */
	private int doneNum;
	/** "1" when the paper is downloaded */
	private String userAnswer;
	/** row expanded */
	private boolean collected;
	/** local id of the paper score record to review */
	private int difficulty;
	/** paperScoreID of the record on the server */
	private String questionKey;
	/** siteCourseID */
	private String questionType;
	private String title;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * getPaperId, getNoteId and getSort all return sort, so setNoteId(5) also makes getPaperId()
	 * return 5.
	 */
	public int getPaperId() {
		return sort;
	}

	public void setPaperId(int sort) {
		this.sort = sort;
	}

	/**
	 * A third name on sort. Code that keeps a paper id and a note id on the same object loses
	 * whichever was set first.
	 */
	public int getNoteId() {
		return sort;
	}

	public void setNoteId(int sort) {
		this.sort = sort;
	}

	public String getOptionB() {
		return optionB;
	}

	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Reads and writes content, so a paper name replaces any question content that was stored
	 * here.
	 */
	public String getPaperName() {
		return content;
	}

	public void setPaperName(String content) {
		this.content = content;
	}

	public String getOptionE() {
		return optionE;
	}

	public void setOptionE(String optionE) {
		this.optionE = optionE;
	}

	public String getOptionA() {
		return optionA;
	}

	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getOptionC() {
		return optionC;
	}

	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public void setOptionD(String optionD) {
		this.optionD = optionD;
	}

	public String getOptionF() {
		return optionF;
	}

	public void setOptionF(String optionF) {
		this.optionF = optionF;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * QuestionService.addFavorite sends this value as the favourite's chapter id, and sends 0
	 * instead when no paper is passed.
	 */
	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	/**
	 * Passed as the paper view id when saving a favourite, downloading questions or fetching
	 * answer records.
	 */
	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * A second name on analysis.
	 */
	public String getPaperViewId() {
		return analysis;
	}

	public void setPaperViewId(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * A third name on analysis. Setting a question title replaces the paper view id that requests
	 * read.
	 */
	public String getQuestionTitle() {
		return analysis;
	}

	public void setQuestionTitle(String analysis) {
		this.analysis = analysis;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Reads and writes source, so getSource() returns the same value.
	 */
	public String getPaperViewName() {
		return source;
	}

	public void setPaperViewName(String source) {
		this.source = source;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}

	public int getBlankNum() {
		return blankNum;
	}

	public void setBlankNum(int blankNum) {
		this.blankNum = blankNum;
	}

	public int getDoneNum() {
		return doneNum;
	}

	public void setDoneNum(int doneNum) {
		this.doneNum = doneNum;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	/**
	 * isCollected and getCollected both read the same boolean.
	 */
	public boolean isCollected() {
		return collected;
	}

	public boolean getCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	/**
	 * QuestionService.syncAnswerResults stamps this value as the paperScoreId of each saved
	 * answer, so it must be the local record id before that call.
	 */
	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Shares difficulty, so setQuestionCount(20) would make the synced answers point at local
	 * record 20.
	 */
	public int getQuestionCount() {
		return difficulty;
	}

	public void setQuestionCount(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Read by syncAnswerResults to build the answer-record request URL.
	 */
	public String getQuestionKey() {
		return questionKey;
	}

	public void setQuestionKey(String questionKey) {
		this.questionKey = questionKey;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
