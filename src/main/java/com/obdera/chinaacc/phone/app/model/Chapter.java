/*
 * Holds one chapter: a display name, a position and the ordered notes under it. toString yields
 * only the name, so a chapter printed or shown as text appears as its name.
 */
package com.obdera.chinaacc.phone.app.model;

import java.util.ArrayList;
import java.util.List;

public class Chapter {
	private String name = "";
	private List<Note> notes = new ArrayList<Note>();
	private int position;

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this chapter.
	 */
	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}

	@Override
	public String toString() {
		return name;
	}
}
