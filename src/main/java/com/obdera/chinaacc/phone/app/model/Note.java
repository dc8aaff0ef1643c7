/*
 * A single note holding its text, an index and a count. toString returns only the text, so a note
 * shown as text displays its text.
 */
package com.obdera.chinaacc.phone.app.model;

public class Note {
	private String text = "";
	private int index;
	private int count;

	public void setText(String text) {
		this.text = text;
	}

	public void setIndex(int index) {
		this.index = index;

	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return text;
	}

}
