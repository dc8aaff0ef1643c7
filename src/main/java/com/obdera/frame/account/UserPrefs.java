/*
 * Wraps one SharedPreferences file in typed getters and setters, with key names fixed for the
 * cookie, device id, token, login time and update-ignore state. init must run first: it opens the
 * file named by the appname property, and every method dereferences the static preferences field.
 * If the property is missing or empty, the field stays null and any later call throws. Every write
 * uses commit, so each setter writes synchronously before returning. Many methods are aliases that
 * delegate to another method in this class.
 */
package com.obdera.frame.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.util.StringUtil;

import java.util.Properties;

/**
 * 用户配置信息
 * 
 * 
 */
public class UserPrefs {

	private static Context context;
	/**
	 * Static and shared by every UserPrefs object; the instances themselves hold no state.
	 */
	public static SharedPreferences preferences;
	private static UserPrefs instance;
	private static String appName;

	protected UserPrefs() {
	}

	/**
	 * Calling this again replaces the stored context and reopens preferences from the current
	 * properties.
	 */
	public static void init(Context ctx) {
		context = ctx;

		Properties properties = ConfigManager.getInstance().getProperties();
		if (properties != null) {
			appName = properties.getProperty("appname");
			// The file is opened only for a non-empty name, and with MODE_PRIVATE.
			if (StringUtil.isNotEmpty(appName)) {
				preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);// 初始化preferences
			}
		}

	}

	public void setCookie(String cookie) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("COOKISE_WEB", cookie);
		editor.commit();
	}

	public String getCookie() {
		return preferences.getString("COOKISE_WEB", "");
	}

	/**
	 * Lazy creation without locking. Two threads may each build an instance, which is harmless
	 * because all the state is static.
	 */
	public static UserPrefs getInstance() {
		if (instance == null) {
			instance = new UserPrefs();
		}
		return instance;
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean value) {
		return preferences.getBoolean(key, value);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key, int value) {
		return preferences.getInt(key, value);
	}

	public String getString(String key, String value) {
		return preferences.getString(key, value);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setMid(String mid) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mid", mid);
		editor.commit();
	}

	public String getMid() {
		return preferences.getString("mid", "");
	}

	public void setMidType(String midType) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mid_type", midType);
		editor.commit();
	}

	public String getMidType() {
		// Returns "unknow" until a type has been stored.
		return preferences.getString("mid_type", "unknow");
	}

	public void setToken(String token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token_new", token);
		editor.commit();
	}

	public String getToken() {
		return preferences.getString("token_new", "");
	}

	public void setLongTime(String longtime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("longtime_new", longtime);
		editor.commit();
	}

	public String getLongTime() {
		return preferences.getString("longtime_new", "");
	}

	/**
	 * Nothing in this class reads token_timeout_new back.
	 */
	public void setTokenTimeout(String timeout) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token_timeout_new", timeout);
		editor.commit();
	}

	public void setUpdateIgnoreTime(String ignore) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("update_ingore_time", ignore);
		editor.commit();
	}

	public String getUpdateIgnoreTime() {
		return preferences.getString("update_ingore_time", "");
	}

	/**
	 * Reads the same update_ingore key that setUpdateIgnore, setUpdateIgnored and setNeedUpdate
	 * write.
	 */
	public boolean isUpdateIgnore() {
		return preferences.getBoolean("update_ingore", false);
	}

	public void setUpdateIgnore(boolean ignore) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("update_ingore", ignore);
		editor.commit();
	}

	/**
	 * setInt, setString, setLong and setBoolean are aliases of the matching put methods.
	 */
	public void setInt(String key, int value) {
		putInt(key, value);
	}

	public void setString(String key, String value) {
		putString(key, value);
	}

	public void setLong(String key, long value) {
		putLong(key, value);
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public void setTimeout(String timeout) {
		setTokenTimeout(timeout);
	}

	/**
	 * Returns the stored token, the same value as getToken.
	 */
	public String getSecret() {
		return getToken();
	}

	/**
	 * getSessionTime and getLoginTime both read longtime_new, so they always return the same
	 * string.
	 */
	public String getSessionTime() {
		return getLongTime();
	}

	public String getLoginTime() {
		return getLongTime();
	}

	/**
	 * The user id comes from AppPreferences, not from this preferences file.
	 */
	public String getUserId() {
		return AppPreferences.getUid();
	}

	public void setUpdateIgnoreDate(String date) {
		setUpdateIgnoreTime(date);
	}

	public String getIgnoreDay() {
		return getUpdateIgnoreTime();
	}

	public void setUpdateIgnored(boolean ignore) {
		setUpdateIgnore(ignore);
	}

	public boolean hasIgnoreDay() {
		return isUpdateIgnore();
	}

	/**
	 * Stores the inverse value. For example, setNeedUpdate(true) writes update_ingore=false, so
	 * hasIgnoreDay then returns false.
	 */
	public void setNeedUpdate(boolean needUpdate) {
		setUpdateIgnore(!needUpdate);
	}

}
