/*
 * Holds one process-wide Properties set loaded from an assets file, plus the site name taken from
 * that file's name. Callers get the instance, call load once a Context is available, then read
 * values through any getter alias. Before a successful load every key reads as null.
 */
package com.obdera.frame.account;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置文件管理：读取assets下的站点配置文件（如"@site7.example.properties"）
 */
public class ConfigManager {

	private static ConfigManager instance;
	private Properties properties = new Properties();
	private String account;

	private ConfigManager() {
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public static ConfigManager instance() {
		return getInstance();
	}

	/**
	 * 从assets读取配置文件，UTF-8编码
	 */
	public void load(Context context, String fileName) {
		Properties loaded = new Properties();
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				// Read through a UTF-8 reader; Properties.load on a bare stream would read
				// ISO-8859-1.
				loaded.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			// Swapped in only after a full read, so a missing or broken file leaves the previous
			// values and account in place.
			properties = loaded;
			// Example: "a.properties" gives "a"; a name without the suffix is kept whole.
			account = fileName.endsWith(".properties")
					? fileName.substring(0, fileName.length() - ".properties".length()) : fileName;
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public Properties getConfig() {
		return getProperties();
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public String getString(String key) {
		return getValue(key);
	}

	public String getConfigValue(String key) {
		return getValue(key);
	}

	/**
	 * 已加载配置的站点（配置文件名去掉".properties"，如"@site7.example"），未加载时为null
	 */
	public String getAccount() {
		return account;
	}
}
