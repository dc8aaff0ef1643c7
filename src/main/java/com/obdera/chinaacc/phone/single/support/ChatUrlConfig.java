/*
 * Resolves a ChatUrl constant to its address, using the ConfigManager properties read once at
 * construction.
 */
package com.obdera.chinaacc.phone.single.support;

import com.obdera.frame.account.ConfigManager;

import java.util.Properties;

/**
 * 客服请求接口地址
 */
public class ChatUrlConfig {

    private Properties properties;

    public ChatUrlConfig() {
	properties = ConfigManager.getInstance().getProperties();
    }

    /**
     * 根据类型获得完整url
     * 
     * @param type
     * @return 接口地址
     */
    public String getUrl(ChatUrl type) {
	String url = "";
	switch (type) {
	case CHAT_WEB_URL:
	    url = properties.getProperty("CHAT_WEB_URL");
	    break;
	case CHAT_UPLOAD:
	    url = properties.getProperty("CHAT_UPLOAD_URL");
	    break;
	}
	// Properties.getProperty returns null for an absent key, so the result can be null rather than
	// empty.
	return url;
    }
}
