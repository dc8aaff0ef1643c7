/*
 * Static accessors that keep the app version code, user id, a growing run record, the start time
 * and an update-level flag in the UserPrefs singleton under fixed keys. Every call reads or writes
 * through getPreferences(), so nothing is cached in this class. Reads fall back to 0, an empty
 * string or true when a key was never written.
 */
package com.obdera.frame.account;

import com.obdera.frame.util.StringUtil;

public abstract class AppPreferences {

	private static final String PREFERENCE_APP_VER_CODE = "preference_app_ver_code";
	private static final String PREFERENCE_UID = "preference_uid";
	private static final String PREFERENCE_APP_RUN = "preference_app_run";
	private static final String PREFERENCE_APP_START_TIME = "preference_app_start_time";
	private static final String PREFERENCE_UPDATE_LEVEL = "preference_updateLevel";

	public static void setVersionCode(int verCode) {
		getPreferences().setInt(PREFERENCE_APP_VER_CODE, verCode);
	}

	public static int getVersionCode() {
		return getPreferences().getInt(PREFERENCE_APP_VER_CODE, 0);
	}

	public static void setUid(String uid) {
		getPreferences().setString(PREFERENCE_UID, uid);
	}

	public static String getUid() {
		return getPreferences().getString(PREFERENCE_UID, "");
	}

	/**
	 * Keeps records as one comma-separated string: with "a" stored, adding "b" gives "a,b". An
	 * empty argument clears the store. Once the stored text is longer than 32768 characters, the
	 * incoming record is dropped along with the history, and the next call starts again from
	 * empty.
	 */
	public static void addRunRecord(String runRecord) {
		if (StringUtil.isEmpty(runRecord)) {// 置空
			getPreferences().setString(PREFERENCE_APP_RUN, "");
		} else {
			String record = getRunRecord();
			if (StringUtil.isEmpty(record)) {// 为空，加上
				getPreferences().setString(PREFERENCE_APP_RUN, runRecord);
			} else if (record.length() > 32768) {// 大于32k，清空
				getPreferences().setString(PREFERENCE_APP_RUN, "");
			} else {// 已经有记录，且没有超出，追加
				record += "," + runRecord;
				getPreferences().setString(PREFERENCE_APP_RUN, record);
			}
		}
	}

	public static void setStartTime(long startTime) {
		getPreferences().setLong(PREFERENCE_APP_START_TIME, startTime);
	}

	public static long getStartTime() {
		return getPreferences().getLong(PREFERENCE_APP_START_TIME, 0);
	}

	public static String getRunRecord() {
		return getPreferences().getString(PREFERENCE_APP_RUN, "");
	}

	/**
	 * Returns true until setUpdateLevel has stored a value.
	 */
	public static boolean isUpdateLevel() {
		return getPreferences().getBoolean(PREFERENCE_UPDATE_LEVEL, true);
	}

	public static void setUpdateLevel(boolean isUpdate) {
		getPreferences().setBoolean(PREFERENCE_UPDATE_LEVEL, isUpdate);
	}

	public static UserPrefs getPreferences() {
		return UserPrefs.getInstance();
	}
}
