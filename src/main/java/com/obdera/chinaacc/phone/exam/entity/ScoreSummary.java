/*
 * Holds a synced paper's score, rank, total, correct and wrong counts, and ratio, all as
 * unconverted strings.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * Score of a synced paper.
 */
public class ScoreSummary implements Serializable {

	/**
	 * No value is parsed or checked, so a caller doing arithmetic, for example a ratio of correct
	 * to total, must convert the strings first and guard against null.
	 */
	private String score;
	private String rank;
	private String total;
	private String correct;
	private String wrong;
	private String ratio;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCorrect() {
		return correct;
	}

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public String getWrong() {
		return wrong;
	}

	public void setWrong(String wrong) {
		this.wrong = wrong;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

}
