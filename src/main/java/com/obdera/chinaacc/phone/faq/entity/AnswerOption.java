/*
 * Holds one answer option of a question as plain state: the option text, its value, the question
 * it belongs to, its position and a selected flag. The first four share names, ignoring case, with
 * the columns of the FAQ_QUESTION_OPTION table.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * An option of a question and whether the user chose it.
 */
public class AnswerOption implements Serializable {

	private String quesOption;
	private String quesValue;
	private String questionId;
	private int sequence;
	/**
	 * No column of FAQ_QUESTION_OPTION matches this flag; it starts false and changes through
	 * setSelected.
	 */
	private boolean selected;

	public String getQuesOption() {
		return quesOption;
	}

	public void setQuesOption(String quesOption) {
		this.quesOption = quesOption;
	}

	public String getQuesValue() {
		return quesValue;
	}

	public void setQuesValue(String quesValue) {
		this.quesValue = quesValue;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
