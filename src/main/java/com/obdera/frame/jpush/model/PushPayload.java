/*
 * Parses the nested data object of a push into typed fields; the numeric id, category and style
 * default to -1 when absent or not numeric, and only the content can be read from outside.
 */
package com.obdera.frame.jpush.model;

import org.json.JSONObject;

public class PushPayload {
	//推送中的data字段
	private String title;
	private int id;
	private String content;
	private String date;
	private int category;
	private String categoryName;
	private String publisher;
	private int style;

	public String getContent() {
		return content;
	}

	public void fromJson(JSONObject json) {
		title = json.optString("pushTitle", "");
		id = json.optInt("pushID", -1);
		content = json.optString("pushContent", "");
		date = json.optString("pushDate", "");
		category = json.optInt("pushCategory", -1);
		categoryName = json.optString("categoryName", "");
		publisher = json.optString("publisher", "");
		style = json.optInt("pushStyle", -1);
	}
}
