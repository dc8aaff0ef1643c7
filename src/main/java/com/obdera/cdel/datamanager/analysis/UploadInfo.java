/*
 * Serializable holder for one upload record, filled through setters; the upload requests read its
 * fields to build and sign their POST parameters.
 */
package com.obdera.cdel.datamanager.analysis;

import java.io.Serializable;

/**
 * 数据上传基础类
 * 
 */

@SuppressWarnings("serial")
public class UploadInfo implements Serializable{
	private String uid; //用户ID
	private String guid; //唯一标识
	private String type; //上传类型
	/**
	 * Sent as guidList in the batch request, or in the single upload under a field named by type.
	 */
	private String data; //上传JSON数据
	private String online;
	
	public String getUid() {
		return uid;
	}
	
	public String getOnline() {
		return online;
	}
	
	public void setOnline(String online) {
		this.online = online;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
}
