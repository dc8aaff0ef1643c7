/*
 * Serializable holder for one download entry: course title, sort position, file name, file path
 * and a completion flag. It has no logic of its own; each field is set and read through plain
 * accessors, and completed stays false until setCompleted is called.
 */
package com.obdera.chinaacc.phone.personal.profile;

import java.io.Serializable;

/**
 * 记录下载的表
 * 
 */
public class DownloadRecord implements Serializable {
	//课程标题
	private String title;
	//顺序
	private int sortOrder;
	//文件名
	private String fileName;
	//路径
	private String filePath;
	

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	private boolean completed;

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
}
