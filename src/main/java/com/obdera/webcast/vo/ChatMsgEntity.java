/*
 * Chat message holding text, a media path and a recording length in seconds, from which it derives
 * the pixel length of an audio bar.
 */
package com.obdera.webcast.vo;

import java.text.NumberFormat;

public class ChatMsgEntity extends MsgEntity {

	private int id;
	private String text;
	private String path;
	private int timeLen;//录音时间
	private int mediaShowLen;//音频条显示长度
	public static final int MIN_RECORD_TIME = 1;// 最短录音时间
	public static final int MAX_RECORD_TIME = 20;// 最长录音时间
	public static final int MAX_MEDIA_SHOW_WIDHT = 180;//录音最大显示长度，单位像素
	public static final int MIN_MEDIA_SHOW_WIDTH=120;//音频显示的最小长度，单位像素
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
		NumberFormat num = NumberFormat.getInstance();
		num.setMaximumFractionDigits(0);
		// Seconds are scaled against MAX_RECORD_TIME and rounded to a whole number. For example,
		// 10 s gives 90 px, which is raised to the 120 px minimum, and 15 s gives 135 px.
		int mediaLength=Integer.parseInt(num.format(timeLen/(float)MAX_RECORD_TIME*MAX_MEDIA_SHOW_WIDHT));
		setMediaShowLen(mediaLength>=MIN_MEDIA_SHOW_WIDTH?mediaLength:MIN_MEDIA_SHOW_WIDTH);
	}

	public int getMediaShowLen() {
		return mediaShowLen;
	}

	public void setMediaShowLen(int mediaShowLen) {
		this.mediaShowLen = mediaShowLen;
	}

	public ChatMsgEntity() {
	}

	/**
	 * msgType decides how BarrageView renders the message; there, audio and video types are cast
	 * to this class.
	 */
	public ChatMsgEntity(String name, String date, String text, int msgType) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
	}

	/**
	 * timeLen is assigned directly rather than through setTimeLen, so mediaShowLen is not derived
	 * here.
	 */
	public ChatMsgEntity(String name, String date, String text, int msgType,
			String path, int timeLen) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.path = path;
		this.timeLen = timeLen;
	}
}
