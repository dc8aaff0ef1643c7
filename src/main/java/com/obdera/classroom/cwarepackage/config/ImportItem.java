package com.obdera.classroom.cwarepackage.config;

public class ImportItem {
	private String name;
	/**
	 * The import state the list shows; starts at 4, importing.
	 */
	private int state = 4;
	/**
	 * Shown until a state replaces it; fixed at 4, with no setter.
	 */
	private int detail = 4;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public int getDetail() {
		return detail;
	}

}
