/*
 * Base chat message with sender name, date, type code, upload state and progress, and a string
 * marking whether it came from a mobile or PC client.
 */
package com.obdera.webcast.vo;

/**
 * 聊天消息类
 */
public class MsgEntity {
	/**
	 * BarrageView chooses how to render a message from these codes. textMsg, and any unlisted
	 * value, fall to its text branch, which casts to ChatTextEntity.
	 */
	public final static int audioMsg = 1;
	public final static int videoMsg = 2;
	public final static int imgMsg = 3;
	public final static int textMsg =0;
	/**
	 * Values expected in fromMobile.
	 */
	public final static String FROMMOBILE="1";
	public final static String FROMPC="0";
	
	// 上传状态
	public static final int STATE_IDLE = 0;
	/**
	 * uploadState starts at STATE_IDLE; the code here only stores and returns these values.
	 */
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_OVER = 2;
	public static final int STATE_FAILED=-1;
	
	protected String name;
	protected String date;
	protected int msgType;
	protected int uploadState=STATE_IDLE;
	protected int uploadPro;
	private String fromMobile;// 1：手机，0：PC
	
	/**
	 * 获取上传状态
	 * 
	 * @return
	 */
	public int getUploadState() {
		return uploadState;
	}

	/**
	 * 设置上传状态
	 * 
	 * @param uploadState
	 */
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	/**
	 * 获取上传进度
	 * 
	 * @return
	 */
	public int getUploadPro() {
		return uploadPro;
	}

	/**
	 * 设置上传进度
	 * 
	 * @param uploadPro
	 */
	public void setUploadPro(int uploadPro) {
		this.uploadPro = uploadPro;
	}
	
	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}
	
	
}
