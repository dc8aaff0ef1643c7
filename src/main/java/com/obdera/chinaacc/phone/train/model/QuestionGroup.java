/*
 * Serializable holder that names a group of QuestionDetail entries. The list is stored and
 * returned by reference, so a caller's changes to it show through the group.
 */
package com.obdera.chinaacc.phone.train.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionGroup implements Serializable {
	private int groupId;
	private String groupName;
	/**
	 * Null until setQuestions is called.
	 */
	private ArrayList<QuestionDetail> questions;

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<QuestionDetail> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<QuestionDetail> questions) {
		this.questions = questions;
	}
}
