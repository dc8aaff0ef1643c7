/*
 * Serializable bean for one question's answer content. Id, answer, analysis and explanation have
 * getter and setter pairs, while score and tag can only be set through this class.
 */
package com.obdera.chinaacc.phone.train.model;

import java.io.Serializable;

public class QuestionItem implements Serializable {
	/**
	 * Plain int, so 0 until setId is called.
	 */
	private int id;
	private int score;
	private String answer;
	private String analysis;
	private String explanation;
	private String tag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
