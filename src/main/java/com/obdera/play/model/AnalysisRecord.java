/*
 * Plain data holder for one statistics record. It has fifteen private string fields: thirteen have
 * a getter and a setter, and the unguid and rowId pair is written only by buildKey. No field is
 * defaulted or validated, so every value stays null until it is set. ChapterInfo, CourseDetail,
 * LessonInfo, PageInfo and UserProfile extend it without adding members.
 */
package com.obdera.play.model;

/**
 * 一条统计记录：各字段按所在表的列顺序存取（见 analysis.store 中对应的 Dao）
 */
public class AnalysisRecord {
	private String id;
	private String name;
	private String type;
	private String url;
	private String time;
	private String status;
	private String content;
	private String remark;
	private String level;
	private String code;
	private String title;
	private String author;
	private String tag;
	/**
	 * unguid and rowId have no getters or setters, so buildKey is their only writer. If a record
	 * goes through UploadController.send, Gson serializes fields directly, and these two are then
	 * sent even without accessors.
	 */
	private String unguid;
	private String rowId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** 记录在本地表中的唯一编号（unguid）与行号（_id），上传时一并发送 */
	public void buildKey(String unguid, String rowId) {
		// Both key parts are replaced together. A null argument is stored as null and overwrites
		// any earlier key.
		this.unguid = unguid;
		this.rowId = rowId;
	}
}
