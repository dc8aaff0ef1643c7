/*
 * Holds one question with its stem, type, score, correct rate, answer, analysis and a list of
 * AnswerOption, plus display strings such as header and subTitle. Most field names match, ignoring
 * case, columns of the FAQ_INFO_NEW table, and the options pair with FAQ_QUESTION_OPTION rows by
 * question id. Every scalar field is a String with plain accessors, and no setter derives or
 * checks another field.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question of the Q&A with its options; the home page keeps its highlight (topic and content) in it.
 */
public class QuestionDetail implements Serializable {

	private String topicId;
	private String content;
	private String questionId;
	private String biQuestionContent;
	private String quesTypeId;
	private String quesViewType;
	private String parentId;
	/**
	 * correctRate and score are strings, so a value such as "85" or "2.5" is kept as text; callers
	 * parse before doing arithmetic, and Double.parseDouble throws on null or non-numeric text.
	 */
	private String correctRate;
	private String score;
	private String viewTypeName;
	private String questionIdCnt;
	/**
	 * answer is a String here, unlike the FaqAnswer object that FaqQuestion holds under the same
	 * name.
	 */
	private String answer;
	private String analysis;
	/**
	 * header and subTitle share no name with any FAQ_INFO_NEW column.
	 */
	private String header;
	private String subTitle;
	private String questionContext;
	/**
	 * options is kept by reference and null until set; each AnswerOption carries its own selected
	 * flag, so changing a selection through getOptions() changes this detail.
	 */
	private List<AnswerOption> options;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getBiQuestionContent() {
		return biQuestionContent;
	}

	public void setBiQuestionContent(String biQuestionContent) {
		this.biQuestionContent = biQuestionContent;
	}

	public String getQuesTypeId() {
		return quesTypeId;
	}

	public void setQuesTypeId(String quesTypeId) {
		this.quesTypeId = quesTypeId;
	}

	public String getQuesViewType() {
		return quesViewType;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getViewTypeName() {
		return viewTypeName;
	}

	public void setViewTypeName(String viewTypeName) {
		this.viewTypeName = viewTypeName;
	}

	public String getQuestionIdCnt() {
		return questionIdCnt;
	}

	public void setQuestionIdCnt(String questionIdCnt) {
		this.questionIdCnt = questionIdCnt;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getQuestionContext() {
		return questionContext;
	}

	public void setQuestionContext(String questionContext) {
		this.questionContext = questionContext;
	}

	public List<AnswerOption> getOptions() {
		return options;
	}

	public void setOptions(List<AnswerOption> options) {
		this.options = options;
	}

}
