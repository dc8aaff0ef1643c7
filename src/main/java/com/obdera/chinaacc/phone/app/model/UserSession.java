/*
 * Keeps the signed-in user's session in static state shared across the app, and mirrors most of it
 * into AppPreferences so it outlives the process. For persisted values, each setter writes both
 * the static field and a preference key. Each getter reads the preference and uses the static
 * field only as the default when the key is absent, so the stored preference wins over the field.
 * Accounts, token, version code, subject code and selected state live only in static fields and
 * are lost when the process ends.
 */
package com.obdera.chinaacc.phone.app.model;

import android.text.TextUtils;

import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.profile.OptionItem;

public class UserSession {

	/**
	 * The currently chosen account and the one used to log in. Both are null until set and are not
	 * persisted.
	 */
	private static OptionItem currentAccount;
	private static OptionItem loginAccount;
	private static String uid = "";
	private static String sid = "";
	private static String subjectId = "";
	private static String subjectName = "";
	private static String subjectCode = "";
	private static boolean selectedState;
	private static String bid = "";
	private static String tid = "";
	private static String mid = "";
	private static String majorName = "";
	private static String cookie = "";
	private static boolean loggedIn = false;
	private static boolean bought = false;
	private static String schoolId = "";
	private static String phone = "";
	private static String email = "";
	private static boolean specialSubject = false;
	private static String sign = "";
	private static String fullName = "";
	private static String token;
	private static int versionCode = 0;

	public static OptionItem getCurrentAccount() {
		return currentAccount;
	}

	public static void setCurrentAccount(OptionItem currentAccount) {
		UserSession.currentAccount = currentAccount;
	}

	public static OptionItem getLoginAccount() {
		return loginAccount;
	}

	public static void setLoginAccount(OptionItem loginAccount) {
		UserSession.loginAccount = loginAccount;
	}

	/**
	 * The key is the uid followed by "extra-phone": uid "1001" reads "1001extra-phone", so each
	 * user keeps a separate phone. When that key is unset, the default is the last phone set in
	 * this process, for whichever uid it was set.
	 */
	public static String getPhone(String uid) {
		return AppPreferences.getInstance().getStringValue(uid + "extra-phone",
				phone);
	}

	public static void setPhone(String uid, String phone) {
		UserSession.phone = phone;
		AppPreferences.getInstance().setStringValue(uid + "extra-phone", phone);
	}

	/**
	 * Same per-uid keying as the phone: uid "1001" reads "1001extra-email".
	 */
	public static String getEmail(String uid) {
		return AppPreferences.getInstance().getStringValue(uid + "extra-email",
				email);
	}

	public static void setEmail(String uid, String email) {
		UserSession.email = email;
		AppPreferences.getInstance().setStringValue(uid + "extra-email", email);
	}

	/**
	 * Stored under one global key, not per uid like phone and email.
	 */
	public static boolean isSpecialSubject() {
		return AppPreferences.getInstance().getBooleanValue(
				"extra-special-subject", specialSubject);
	}

	public static void setSpecialSubject(boolean specialSubject) {
		UserSession.specialSubject = specialSubject;
		AppPreferences.getInstance().setBooleanValue("extra-special-subject",
				specialSubject);
	}

	public static String getSchoolId() {
		return AppPreferences.getInstance().getStringValue("extra-school-id",
				schoolId);
	}

	public static void setSchoolId(String schoolId) {
		UserSession.schoolId = schoolId;
		AppPreferences.getInstance().setStringValue("extra-school-id",
				schoolId);
	}

	public static String getUid() {
		return AppPreferences.getInstance().getStringValue("extra-uid", uid);
	}

	/**
	 * AnalysisConfig is given the uid too, so it changes whenever the stored uid does.
	 */
	public static void setUid(String uid) {
		AnalysisConfig.getInstance().setUid(uid);
		UserSession.uid = uid;
		AppPreferences.getInstance().setStringValue("extra-uid", uid);
	}

	public static String getSid() {
		return AppPreferences.getInstance().getStringValue("extra-sid", sid);
	}

	public static void setSid(String sid) {
		UserSession.sid = sid;
		AppPreferences.getInstance().setStringValue("extra-sid", sid);
	}

	public static String getSubjectId() {
		return AppPreferences.getInstance().getStringValue("extra-subject_id",
				subjectId);
	}

	public static void setSubjectId(String subjectId) {
		UserSession.subjectId = subjectId;
		AppPreferences.getInstance().setStringValue("extra-subject_id",
				subjectId);
	}

	public static String getSubjectName() {
		return AppPreferences.getInstance().getStringValue("extra-subject-name",
				subjectName);
	}

	public static void setSubjectName(String subjectName) {
		UserSession.subjectName = subjectName;
		AppPreferences.getInstance().setStringValue("extra-subject-name",
				subjectName);

	}

	public static String getBid() {
		return AppPreferences.getInstance().getStringValue("extra-bid", bid);

	}

	public static void setBid(String bid) {
		UserSession.bid = bid;
		AppPreferences.getInstance().setStringValue("extra-bid", bid);
	}

	public static boolean isLoggedIn() {
		return AppPreferences.getInstance().getBooleanValue("extra-login",
				loggedIn);
	}

	/**
	 * Two flags are kept in step: the preference logout flag is set to the opposite of loggedIn
	 * before the "extra-login" key is written. setLoggedIn(false) therefore stores logout true and
	 * login false.
	 */
	public static void setLoggedIn(boolean loggedIn) {
		UserSession.loggedIn = loggedIn;
		AppPreferences.getInstance().setLogout(!loggedIn);
		AppPreferences.getInstance().setBooleanValue("extra-login", loggedIn);
	}

	public static boolean isBought() {
		return AppPreferences.getInstance().getBooleanValue("extra-buy", bought);
	}

	public static void setBought(boolean bought) {
		UserSession.bought = bought;
		AppPreferences.getInstance().setBooleanValue("extra-buy", bought);
	}

	/**
	 * The cookie is stored through the preferences' name slot, so getCookie returns whatever was
	 * saved last.
	 */
	public static void saveCookie(String cookie) {
		AppPreferences.getInstance().setName(cookie);
	}

	public static String getCookie() {
		return AppPreferences.getInstance().getName();
	}

	/** The login name saveCookie stores. */
	public static String getUserName() {
		return getCookie();
	}

	/** The code and trial (selected) state of the subject the course page shows. */
	public static void setSubjectCode(String subjectCode) {
		UserSession.subjectCode = subjectCode;
	}

	public static void setSelectedState(boolean selectedState) {
		UserSession.selectedState = selectedState;
	}

	public static String getTid() {
		return AppPreferences.getInstance().getStringValue("extra-tid", tid);
	}

	public static void setTid(String tid) {
		UserSession.tid = tid;
		AppPreferences.getInstance().setStringValue("extra-tid", tid);
	}

	/**
	 * An empty or missing major id comes back as "-1", so callers always get a non-empty string.
	 * For example, after setMid("") this returns "-1".
	 */
	public static String getMid() {
		String mid = AppPreferences.getInstance().getStringValue("extra-mid",
				UserSession.mid);
		if (TextUtils.isEmpty(mid)) {
			mid = "-1";
		}
		return mid;
	}

	public static void setMid(String mid) {
		UserSession.mid = mid;
		AppPreferences.getInstance().setStringValue("extra-mid", mid);
	}

	/**
	 * A null from preferences becomes "", so the result is never null.
	 */
	public static String getMajorName() {
		String majorNameStr = AppPreferences.getInstance().getStringValue(
				"extra-najor-name", majorName);
		if (TextUtils.isEmpty(majorNameStr)) {
			majorNameStr = "";
		}
		return majorNameStr;
	}

	public static void setMajorName(String majorName) {
		UserSession.majorName = majorName;
		AppPreferences.getInstance()
				.setStringValue("extra-najor-name", majorName);
	}

	public static void setSign(String sign) {
		UserSession.sign = sign;
		AppPreferences.getInstance().setStringValue("sign", sign);
	}

	/**
	 * Has no static fallback: a missing "nickname" key yields the empty string.
	 */
	public static String getNickName() {
		return AppPreferences.getInstance().getStringValue("nickname", "");
	}

	public static void setNickName(String nickName) {
		AppPreferences.getInstance().setStringValue("nickname", nickName);
	}

	public static void setFullName(String fullName) {
		UserSession.fullName = fullName;
		AppPreferences.getInstance().setStringValue("fullname", fullName);
	}

	/**
	 * Token and version code are held only in memory and never written to preferences, so they
	 * must be set again after the process restarts.
	 */
	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		UserSession.token = token;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static void setVersionCode(int versionCode) {
		UserSession.versionCode = versionCode;
	}

	public static void removePreference(String key) {
		AppPreferences.getInstance().setUserName(key);
	}
}
