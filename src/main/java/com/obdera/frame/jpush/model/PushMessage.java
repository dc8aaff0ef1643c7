/*
 * Holds one push message as it is received from JPush, stored in the history provider and shown in
 * the list. It is Serializable so it can travel in an Intent extra. The fields fall into JPush
 * data (message id, read flag, stored timestamp), top-level extras (uid, action, msg) and the
 * nested data object fields. fromJson fills the extras and data fields from one flat JSON object
 * with empty-string defaults, leaving msgId, read and date untouched.
 */
package com.obdera.frame.jpush.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推送信息
 */
public class PushMessage implements Serializable {
	// jpush信息
	private String msgId;
	/**
	 * Mirrors the state column: true is stored as 1 and false as 0.
	 */
	private boolean read;
	/**
	 * Filled from the date column when history is loaded; fromJson does not set it.
	 */
	private long date;

	// 外层信息
	private String uid;
	/**
	 * Selects the handler in PushDispatcher.dispatch; an empty value leads to the short-content
	 * screen.
	 */
	private String action;
	private String msg;

	// data内层信息
	private String url;
	private String pushId;
	private String pushTitle;
	private String pushContent;
	private String pushDate;
	private String pushCategory;
	private String categoryName;
	private String pushStyle;
	private String publisher;

	public void fromJson(JSONObject json) {
		// A missing key gives an empty string, so the fields set here never come out null.
		uid = json.optString("uid", "");
		action = json.optString("action", "");
		msg = json.optString("msg", "");

		url = json.optString("url", "");
		// The key is pushID with capital ID, the same spelling PushHistoryStore uses for its
		// column.
		pushId = json.optString("pushID", "");
		pushTitle = json.optString("pushTitle", "");
		pushContent = json.optString("pushContent", "");
		pushDate = json.optString("pushDate", "");
		pushCategory = json.optString("pushCategory", "");
		categoryName = json.optString("categoryName", "");
		pushStyle = json.optString("pushStyle", "");
		publisher = json.optString("publisher", "");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public String getPushDate() {
		return pushDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public String getPushCategory() {
		return pushCategory;
	}

	public void setPushCategory(String pushCategory) {
		this.pushCategory = pushCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getPushStyle() {
		return pushStyle;
	}

	public void setPushStyle(String pushStyle) {
		this.pushStyle = pushStyle;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

}
