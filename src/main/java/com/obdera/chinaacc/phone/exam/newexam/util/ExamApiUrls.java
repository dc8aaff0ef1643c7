/*
 * Builds exam API endpoint URLs by joining the base address stored under the examapi property with
 * the path stored under an interface property; the four getters differ only in which interface key
 * they pass.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import com.obdera.frame.account.ConfigManager;

public class ExamApiUrls {

	public static String getPaperUrl() {
		return getApiUrl("examapi",
				"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE");
	}

	public static String getDeleteFavUrl() {
		return getApiUrl("examapi",
				"EXAM_QZ_DELETE_FAV_QUESTIONS");
	}

	public static String getSaveFavUrl() {
		return getApiUrl("examapi",
				"EXAM_QZ_SAVE_FAV_QUESTIONS");
	}

	public static String getSaveErrorUrl() {
		return getApiUrl("examapi",
				"EXAM_QZ_SAVE_ERROR_QUESTIONS");
	}

	/**
	 * A missing property makes getProperty return null, and string concatenation then puts the
	 * literal text null into the URL instead of throwing.
	 */
	public static String getApiUrl(String key, String interfaceName) {
		return ConfigManager.getInstance().getProperties().getProperty(key)
				+ ConfigManager.getInstance().getProperties().getProperty(interfaceName);
	}
}
