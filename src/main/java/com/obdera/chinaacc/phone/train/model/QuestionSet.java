/*
 * Serializable container of QuestionItem entries with a title. Count is set on its own and is not
 * derived from the list, so it can differ from items.size().
 */
package com.obdera.chinaacc.phone.train.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionSet implements Serializable {
	private String title;
	private ArrayList<QuestionItem> items;
	private int count;

	public ArrayList<QuestionItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<QuestionItem> items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
