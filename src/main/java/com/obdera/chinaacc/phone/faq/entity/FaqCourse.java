/*
 * Describes one board by an int id and a name, with the user and major ids as strings.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A course board the user may ask in.
 */
public class FaqCourse implements Serializable {

	/**
	 * boardId is an int while uid and majorId are strings; the faq_course table declares userID
	 * INTEGER and majorID TEXT.
	 */
	private int boardId;
	private String boardName;
	private String uid;
	private String majorId;

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMajorId() {
		return majorId;
	}

	public void setMajorId(String majorId) {
		this.majorId = majorId;
	}

}
