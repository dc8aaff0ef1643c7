/*
 * Reads the chat server root from the chatapi property; Properties.getProperty gives null when the
 * property is missing.
 */
package com.obdera.chinaacc.phone.single.media;

import com.obdera.frame.account.ConfigManager;

/**
 * 在线客服服务器地址
 */
public class ServerConfig {

	/**
	 * 客服服务器根地址（配置项chatapi），上传地址WEB_CHAT_AMR/WEB_CHAT_PIC拼在其后
	 */
	public static String getBaseUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("chatapi");
	}
}
