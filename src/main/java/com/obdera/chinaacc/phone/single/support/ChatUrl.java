/*
 * Names the two customer-service request types, each with a display label; ChatUrlConfig maps them
 * to configured addresses.
 */
package com.obdera.chinaacc.phone.single.support;

import com.obdera.frame.api.ApiRequest;

/**
 * 请求url
 */
public enum ChatUrl implements ApiRequest {
	/** 在线客服url */
	CHAT_WEB_URL("在线客服"),
	/** 客服语音url */
	CHAT_UPLOAD("在线客服文件上传");

	public String label;

	ChatUrl(String label) {
		this.label = label;
	}
}
