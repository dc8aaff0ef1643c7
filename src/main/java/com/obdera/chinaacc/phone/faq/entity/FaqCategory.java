/*
 * Describes one category by an int id, a name, the int id of its board and an int list id.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A category (book, lecture...) of a board's questions.
 */
public class FaqCategory implements Serializable {

	/**
	 * All three ids are ints and read 0 before their setters run, so 0 cannot be told apart from
	 * an unset id.
	 */
	private int categoryId;
	private String categoryName;
	private int boardId;
	private int listId;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

}
