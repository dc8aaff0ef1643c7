/*
 * Serializable pair of a title and a count, read back through two getters.
 */
package com.obdera.chinaacc.phone.app.model;

import java.io.Serializable;

public class RecordItem implements Serializable {

	/**
	 * The field initializers below run before this body, so they never overwrite the title and
	 * count passed in.
	 */
	public RecordItem(String title, int count) {
		super();
		this.title = title;
		this.count = count;
	}

	private String title = "";
	private int count = 0;
	private String remark = "";

	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}
}
