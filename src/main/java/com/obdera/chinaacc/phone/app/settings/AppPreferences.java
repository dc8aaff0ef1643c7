/*
 * Keeps app settings and per-user values in the SharedPreferences inherited from UserPrefs,
 * reached through one lazily created shared instance. Each setter opens an Editor, puts one value
 * and commits it. Each getter reads one key with a fixed default, so a key that was never written
 * reads as that default. Per-user values use keys built from the trimmed user name followed by a
 * suffix. Many getters only hand back the inherited token or login time under other names, and
 * getPrivateKey layers a saved key over a configured key and a key chosen by mail domain.
 */
package com.obdera.chinaacc.phone.app.settings;

import android.content.SharedPreferences.Editor;

import java.util.Properties;

import io.vov.vitamio.utils.CPUUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;

/**
 * 首选项
 * 
 */
public class AppPreferences extends UserPrefs {

	/**
	 * Created on the first getInstance call and kept for the rest of the process; protected, so a
	 * subclass can fill the same slot.
	 */
	protected static AppPreferences instance = null;

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	/** The session token (qkey / skey) of the exam requests' signatures. */
	public String getLtimeKey() {
		return getToken();
	}

	public String getSessionKey() {
		return getToken();
	}
	
	public void setLastMajorId(String lastMajorId) {
		Editor edit = preferences.edit();
		edit.putString("LastMajorId", lastMajorId);
		// commit writes synchronously and returns a success flag that is ignored here; every
		// setter in this class follows the same edit, put, commit steps.
		edit.commit();
	}
	/**
	 * Stored untrimmed; getUserName trims when reading, so " u1 " reads back as "u1".
	 */
	public void setUserName(String userName) {
		Editor edit = preferences.edit();
		edit.putString("ssuser_name", userName);
		edit.commit();
	}

	public String getLastMajorId() {
		// Trimmed on read, and an absent key gives "".
		return preferences.getString("LastMajorId", "").trim();
	}
	/** 改变app默认图片 */
	public void setSelectImage(String image){
		Editor edit = preferences.edit();
		edit.putString("select_image", image);
		edit.commit();
	}

	public String getName() {
		return preferences.getString("name", "").trim();
	}

	public void setName(String userName) {
		Editor edit = preferences.edit();
		edit.putString("name", userName);
		edit.commit();
	}

	/**
	 * Being static, this relies on preferences being a static field of UserPrefs, so it can be
	 * called without getInstance once that field is set up.
	 */
	public static void setPaperScoreIdStrings(String psIdStrings) {
		Editor edit = preferences.edit();
		edit.putString("paperScoreIDStrings", psIdStrings);
		edit.commit();
	}

	public String getMajorId() {
		return preferences.getString("majorid", "");
	}

	public void setMajorId(String majorid) {
		Editor edit = preferences.edit();
		edit.putString("majorid", majorid);
		edit.commit();
	}

	public String getH5() {
		return preferences.getString("h5", "");
	}

	public int getMediaCheck() {
		return preferences.getInt("mediacheck", 0);
	}

	/** 导入数据来源 */
	public String getImportPath(String def) {
		return preferences.getString("importpath", def);
	}

	/** 课清晰度 普清 or 高清 */
	public String getVideoType() {
		String type = "0";
		if (CPUUtils.isHDVideoSupport())
			type = "1";
		// A saved choice always wins, and the CPU check only sets the default. For example, with
		// nothing saved on a device without HD support, the result is "0".
		return preferences.getString("video_type", type);
	}

	/** 课清晰度 普清 or 高清 */
	public String getPlayVideoType() {
		// Falls back through getVideoType. On a fresh install with HD support the result is "1"
		// from the CPU check; once video_type is saved, that value is used instead.
		return preferences.getString("play_video_type", getVideoType());
	}

	 /**
	  * 中断续播
	  * 默认：true
	  */
	 public void setPlayPointTime(Boolean isPlayPointTime) {
		 Editor edit = preferences.edit();
		 // The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
		 edit.putBoolean("play_pointtime", isPlayPointTime);
		 edit.commit();
	 }

	public Boolean getPlayPointTime() {
		// Defaults to true, so resuming stays on until false is saved.
		return preferences.getBoolean("play_pointtime", true);
	}

	/** 导入数据来源 */
	public void setImportPath(String def) {
		Editor edit = preferences.edit();
		edit.putString("importpath", def);
		edit.commit();
	}

	public void setMediaCheck(int index) {
		Editor edit = preferences.edit();
		edit.putInt("mediacheck", index);
		edit.commit();
	}

	public void setPlayCheck(boolean check) {
		Editor edit = preferences.edit();
		edit.putBoolean("playcheck", check);
		edit.commit();
	}

	public boolean isPlayCheck() {
		// An absent key reads as true, as it does for useexamcheck, join_xueba_check and
		// is_receive_msg below.
		return preferences.getBoolean("playcheck", true);
	}

	public void setUseExamCheck(boolean check) {
		Editor edit = preferences.edit();
		edit.putBoolean("useexamcheck", check);
		edit.commit();
	}

	public boolean isUseExamCheck() {
		return preferences.getBoolean("useexamcheck", true);
	}

	public boolean isReadDisturbCheck() {
		return preferences.getBoolean("readDisturbCheck", false);
	}

	public void setReadDisturbCheck(boolean flag) {
		Editor edit = preferences.edit();
		edit.putBoolean("readDisturbCheck", flag);
		edit.commit();
	}
	public boolean isJoinXuebaCheck() {
		return preferences.getBoolean("join_xueba_check", true);
	}

	public void setJoinXuebaCheck(boolean b) {
		Editor edit = preferences.edit();
		edit.putBoolean("join_xueba_check", b);
		edit.commit();
	}

	public boolean isReceiveMsg() {
		return preferences.getBoolean("is_receive_msg", true);
	}

	public void setReceiveMsg(boolean isReceive) {
		Editor edit = preferences.edit();
		edit.putBoolean("is_receive_msg", isReceive);
		edit.commit();
	}

	public void setPlayVideoType(String type) {
		Editor edit = preferences.edit();
		edit.putString("play_video_type", type);
		edit.commit();
	}

	/** 获取使用哪个播放器 */
	public int getPlayer() {
		return preferences.getInt("player", 0);
	}

	public void setDefaultPlayer() {
		Editor edit = preferences.edit();
		// Writes 1, while an absent key reads as 0 in getPlayer, so calling this changes what
		// getPlayer returns.
		edit.putInt("player", 1);
		edit.commit();
	}

	public int getPlaySpeed() {
		// Default index is 1, not 0.
		return preferences.getInt("Play_speed", 1);
	}

	public void setPlaySpeed(int index) {
		Editor edit = preferences.edit();
		edit.putInt("Play_speed", index);
		edit.commit();
	}

	public void setChrominance(int chrominance) {
		Editor edit = preferences.edit();
		edit.putInt("chrominance", chrominance);
		edit.commit();
	}

	public int getChrominance() {
		// -1 means no chrominance has been saved.
		return preferences.getInt("chrominance", -1);
	}

	public void setUseSysMediaPlayer(boolean isUse) {
		Editor edit = preferences.edit();
		edit.putBoolean("isUseSysMediaPlayer_new", isUse);
		edit.commit();
	}

	public boolean isUseSysMediaPlayer() {
		// Defaults to true when never set.
		return preferences.getBoolean("isUseSysMediaPlayer_new", true);
	}

	/** 是否退出登录 */
	public void setLogout(boolean isLogout) {
		Editor edit = preferences.edit();
		edit.putBoolean("is_logout", isLogout);
		edit.commit();
	}

	public boolean isLogout() {
		return preferences.getBoolean("is_logout", false);
	}

	public void setNewsSubscribe(String newsSubscribe) {
		Editor edit = preferences.edit();
		edit.putString("news_subscribe", newsSubscribe);
		edit.commit();
	}

	public String getNewsSubscribe() {
		return preferences.getString("news_subscribe", "");
	}

	/** 设置用户头像 */
	public void setImageUrl(String userName, String imageUrl) {
		// Empty values and the literal string "null" return early without touching the stored URL,
		// so a blank update keeps the earlier avatar.
		if (!StringUtil.isNotEmpty(imageUrl) || "null".equals(imageUrl))
			return;
		Editor edit = preferences.edit();
		// The key is the trimmed user name joined directly to the suffix. For example, " u1 "
		// gives "u1image_url". A null userName throws NullPointerException.
		edit.putString(userName.trim() + "image_url", imageUrl);
		edit.commit();
	}

	/** 获取用户头像 */
	public String getImageUrl(String userName) {
		String url = preferences.getString(userName.trim() + "image_url", "");
		// A stored literal "null" is reported as "".
		return "null".equals(url) ? "" : url;
	}

	/** 设置用户姓名 */
	public void setFullName(String userName, String fullName) {
		Editor edit = preferences.edit();
		// There is no filter here, so a "null" string can be stored; getFullName turns it back
		// into "".
		edit.putString(userName.trim() + "full_name", fullName);
		edit.commit();
	}

	/** 获取用户姓名 */
	public String getFullName(String userName) {
		String name = preferences.getString(userName.trim() + "full_name", "");
		return "null".equals(name) ? "" : name;
	}

	public void setFreeTimes(String userName, String freeTimes) {
		Editor edit = preferences.edit();
		// Per-user key, e.g. "u1freeTimes"; an absent key reads as "".
		edit.putString(userName.trim() + "freeTimes", freeTimes);
		edit.commit();
	}

	public String getFreeTimes(String userName) {
		return preferences.getString(userName.trim() + "freeTimes", "");
	}

	/** 记录上次刷新时间 */
	public void setLastFreshTime(String userName, String freshTime) {
		Editor edit = preferences.edit();
		edit.putString(userName.trim() + "lastfreshtime", freshTime);
		edit.commit();
	}

	public String getLastFreshTime(String userName) {
		return preferences.getString(userName.trim() + "lastfreshtime", "");
	}

	/** 判断用户是否改过科目 */
	public boolean isSubject(String username) {
		// Per-user flag that defaults to false until setSubject stores true for that name.
		return preferences.getBoolean(username.trim() + "is_subject", false);
	}

	/** 记录用户是否改过科目 */
	public void setSubject(String username, boolean isSubject) {
		Editor edit = preferences.edit();
		edit.putBoolean(username.trim() + "is_subject", isSubject);
		edit.commit();
	}

	/** 设置是否显示引导页 */
	public void setShowGuide(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("show_guide", isShow);
		edit.commit();
	}

	/** 是否显示引导页 */
	public boolean isShowGuide() {
		return preferences.getBoolean("show_guide", true);
	}

	/** 保存 全局配置 */
	public void setStringValue(String key, String value) {
		Editor edit = preferences.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/** 获取 全局配置 */
	public String getStringValue(String key, String value) {
		// The second parameter is the default returned when the key is absent.
		return preferences.getString(key, value);
	}

	/** 设置布尔值 */
	public void setBooleanValue(String key, boolean value) {
		Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/** 获取布尔值 */
	public boolean getBooleanValue(String key, boolean value) {
		return preferences.getBoolean(key, value);
	}

	public void setChangeEncryptPsw(String userName, boolean isChange) {// 密码是否改变
		Editor edit = preferences.edit();
		// Per-user key; isChangeEncryptPsw reads false until this stores true.
		edit.putBoolean(userName.trim() + "is_change_encrypt_psw", isChange);
		edit.commit();
	}

	public boolean isChangeEncryptPsw(String userName) {
		return preferences.getBoolean(userName.trim() + "is_change_encrypt_psw",
				false);
	}

	public void setDown(boolean isDown) {
		Editor edit = preferences.edit();
		edit.putBoolean("is_down", isDown);
		edit.commit();
	}

	public void setPrivateKey(String privateKey) {
		Editor edit = preferences.edit();
		edit.putString("preference_private_key", privateKey);
		edit.commit();
	}

	private String getDomainKey() {
		String key = "DOMAIN_KEY_1";
		// emailDomain must be non-null because equals is called on it. A domain that is not listed
		// keeps DOMAIN_KEY_1, the same key as the first and fourth listed domains.
		if (BaseApplication.emailDomain.equals("@accounting.example")) {
			key = "DOMAIN_KEY_1";
		} else if (BaseApplication.emailDomain.equals("@law.example")) {
			key = "DOMAIN_KEY_2";
		} else if (BaseApplication.emailDomain.equals("@selfstudy.example")) {
			key = "DOMAIN_KEY_3";
		} else if (BaseApplication.emailDomain.equals("@construction.example")) {
			key = "DOMAIN_KEY_1";
		} else if (BaseApplication.emailDomain.equals("@medical.example")) {
			key = "DOMAIN_KEY_4";
		} else if (BaseApplication.emailDomain.equals("@school.example")) {
			key = "DOMAIN_KEY_5";
		} else if (BaseApplication.emailDomain.equals("@career.example")) {
			key = "DOMAIN_KEY_6";
		} else if (BaseApplication.emailDomain.equals("@online.example")) {
			key = "DOMAIN_KEY_7";
		} else if (BaseApplication.emailDomain.equals("@tax.example")) {
			key = "DOMAIN_KEY_8";
		}
		return key;
	}

	public String getPrivateKey() {
		// Precedence, highest first: the saved preference_private_key, then the PERSONAL_KEY3
		// property, then the domain key.
		Properties pro = ConfigManager.getInstance().getProperties();
		/**
		 * 没有配置 则使用通用的 加密key
		 */
		String defKey = getDomainKey();
		// The domain key is computed even when the property exists and is then not used.
		String key = pro.getProperty("PERSONAL_KEY3", defKey);
		// Once setPrivateKey has saved a value, later changes to the configured property are not
		// seen here.
		return preferences.getString("preference_private_key", key);
	}

	public void setErrorLog(String errorLog) {
		Editor edit = preferences.edit();
		edit.putString("error-log", errorLog);
		edit.commit();
	}

	public String getErrorLog() {
		return preferences.getString("error-log", "");
	}

	public void setPlayContinuation(Boolean isPlayContinuation) {
		Editor edit = preferences.edit();
		edit.putBoolean("play_continuation", isPlayContinuation);
		edit.commit();
	}

	public Boolean getPlayContinuation() {
		return preferences.getBoolean("play_continuation", true);
	}

	/**
	 * 使用 调试服
	 */
	public void setUsingDebug(Boolean isUsing) {
		Editor edit = preferences.edit();
		edit.putBoolean("is_using_debug", isUsing);
		edit.commit();
	}

	public int getScanCourseVideoCount() {
		return preferences.getInt("scan_course_video_count", 0);
	}

	public void setScanCourseVideoCount(int count) {
		Editor edit = preferences.edit();
		edit.putInt("scan_course_video_count", count);
		edit.commit();
	}

	/** 记录是否验证过题库 */
	public void setConfigQuestPointIsBuy(String profession) {
		Editor edit = preferences.edit();
		// The key is the fixed prefix joined to profession, and the stored value is always true,
		// so this method can never record false.
		edit.putBoolean("config_quest_point_is_buy" + profession, true);
		edit.commit();
	}

	/** 设置int值 */
	public void setIntValue(String key, int value) {
		Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/** 获取int值 */
	public int getIntValue(String key) {
		// An absent key reads as 0, which cannot be told apart from a stored 0.
		return preferences.getInt(key, 0);
	}

	/** 存储关注的ID */
	public void setCareSubjectId(String careSubjectId) {
		Editor edit = preferences.edit();
		edit.putString("care_subject_id", careSubjectId);
		edit.commit();
	}

	/** 获取关注的ID */
	public String getCareSubjectId() {
		// Also returned by getEduSubjectId, so both read the same stored value.
		return preferences.getString("care_subject_id", "");
	}

	/** 存储关注的名称 */
	public void setCareSubjectName(String careSubjectName) {
		Editor edit = preferences.edit();
		edit.putString("care_subject_name", careSubjectName);
		edit.commit();
	}

	/** 获取关注的名称 */
	public String getCareSubjectName() {
		return preferences.getString("care_subject_name", "");
	}

	/** 关注科目提醒 */
	public boolean isSubjectPrompt() {
		return preferences.getBoolean("subjectprompt", false);
	}

	public void setSubjectPrompt(boolean isPrompt) {
		Editor edit = preferences.edit();
		edit.putBoolean("subjectprompt", isPrompt);
		edit.commit();
	}
	
	/** 是否提示打开拍照和视频摄像头权限 */
	public boolean isHintCameraPermission() {
		return preferences.getBoolean("hint_camera_permission", true);
	}

	public void setHintCameraPermission(boolean isCameraPermission) {
		Editor edit = preferences.edit();
		edit.putBoolean("hint_camera_permission", isCameraPermission);
		edit.commit();
	}

	/** 是否开始学习 */
	public boolean isStartLearn() {
		return preferences.getBoolean("startlearn", false);
	}

	public void setStartLearn(boolean isLearn) {
		Editor edit = preferences.edit();
		edit.putBoolean("startlearn", isLearn);
		edit.commit();
	}

	/** 设置用户姓名 */
	public void setFullNameEntry(String userName, String fullName) {
		Editor edit = preferences.edit();
		// Uses the same key as setFullName, so the two setters overwrite each other.
		edit.putString(userName.trim() + "full_name", fullName);
		edit.commit();
	}

	/** 获取用户姓名，默认 "0" */
	public String getFullNameOrDefault(String userName) {
		// Both an absent key and a stored "null" give "0", where getFullName gives "".
		String name = preferences.getString(userName.trim() + "full_name", "0");
		return "null".equals(name) ? "0" : name;
	}

	public void setRootMsg(String rootMsg) {
		Editor edit = preferences.edit();
		edit.putString("rootmsg", rootMsg);
		edit.commit();
	}

	public String getRootMsg() {
		return preferences.getString("rootmsg", "");
	}

	public void setClickCareExam(boolean isPrompt) {
		Editor edit = preferences.edit();
		edit.putBoolean("clickcareexam", isPrompt);
		edit.commit();
	}

	public boolean isClickCareExam() {
		return preferences.getBoolean("clickcareexam", false);
	}
	/**
	 * 是否使用 RGB_565  显示屏
	 * 默认 false
	 */
	 public boolean isUseRgbDisplay() {
		 return preferences.getBoolean("use_rgb_display", false);
	 }
	 public void setUseRgbDisplay(boolean flag) {
		 Editor edit = preferences.edit();
		 edit.putBoolean("use_rgb_display", flag);
		 edit.commit();
	 }

	public static void setPlayVitamio(boolean playInVitamio) {
		Editor edit = preferences.edit();
		edit.putBoolean("play_vitamio", playInVitamio);
		edit.commit();
	}
	/** 播放器封面：0 未看过 */
	public int getCoverState() {
		// Reads 0 until markCoverShown stores 1.
		return preferences.getInt("player_cover_state", 0);
	}

	public void markCoverShown() {
		Editor edit = preferences.edit();
		edit.putInt("player_cover_state", 1);
		edit.commit();
	}

	public static boolean isPlayVitamio() {
		// Static like setPlayVitamio, and defaults to false.
		return preferences.getBoolean("play_vitamio",false);
	}
	
	
	/** 是否显示商城（积分商城、金币商城）引导页 */
	public boolean isShowGoldmallGuidView() {
		// Defaults to false, unlike show_guide, which defaults to true.
		return preferences.getBoolean("show_goldmall_guidview", false);
	}

	/** 设置是否显示引导页 */
	public void setShowGoldmallGuidView(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("show_goldmall_guidview", isShow);
		edit.commit();
	}
	
	/** 存储用户密码 */
	public void setUserPassword(String password) {
		Editor edit = preferences.edit();
		edit.putString("user_password", password);
		edit.commit();
	}
	
	public String getUserPassword() {
		return preferences.getString("user_password", "");
	}
	
	public static boolean isZikaoDomain(){
		boolean domain = false;
		// Only the branch for the third listed domain sets true; every other listed domain and any
		// domain not listed give false. emailDomain must be non-null here too.
		if (BaseApplication.emailDomain.equals("@accounting.example")) {
			domain = false;
		} else if (BaseApplication.emailDomain.equals("@law.example")) {
			domain = false;
		} else if (BaseApplication.emailDomain.equals("@selfstudy.example")) {
			domain = true;
		}else if (BaseApplication.emailDomain.equals("@construction.example")) {
			domain = false;
		} else if (BaseApplication.emailDomain.equals("@medical.example")) {
			domain = false;
		} else if (BaseApplication.emailDomain.equals("@school.example")) {
			domain = false;
		}else if (BaseApplication.emailDomain.equals("@career.example")) {
			domain = false;
		}else if (BaseApplication.emailDomain.equals("@online.example")) {
			domain = false;
		}else if (BaseApplication.emailDomain.equals("@tax.example")) {
			domain = false;
		}
		return domain;
	}

	/** The login time (ltime) the requests send, under the names the course requests use. */
	public String getLtime() {
		// Each method from here to getSignKey returns the inherited getLongTime or getToken
		// unchanged. They differ only in name, so all the time aliases return one value and all
		// the token aliases return another.
		return getLongTime();
	}

	public String getLastLearnTime() {
		return getLongTime();
	}

	public String getTimestamp() {
		return getLongTime();
	}

	/** The session token that keys the request signatures, under the names the course requests use. */
	public String getPersonalKey() {
		// Same value as getLtimeKey and getSessionKey above.
		return getToken();
	}

	public String getSecretKey() {
		return getToken();
	}

	public String getPlatformKey() {
		return getToken();
	}

	public String getLoginToken() {
		return getToken();
	}

	public String getLoginKey() {
		return getToken();
	}

	public String getPersonalKey2() {
		return getToken();
	}

	/** ltime and the session token under the names the home requests use. */
	public String getLastTime() {
		// The same login time as getLtime.
		return getLongTime();
	}

	public String getLastLoginTime() {
		return getLongTime();
	}

	public String getSalt() {
		return getToken();
	}

	public String getVerifyCodeSignKey() {
		return getToken();
	}

	public String getUserDataSignKey() {
		return getToken();
	}

	/** ltime and the session token under the names the device list (HistotyDeviceActivity) uses. */
	public String lastRefreshTime() {
		// Returns the same values as getLtime and getSessionKey.
		return getLongTime();
	}

	public String sessionKey() {
		return getToken();
	}

	/** The session token that signs the device list (AccountSafeActivity). */
	public String getSignKey() {
		return getToken();
	}

	/** The member web site's cookie, kept after the web login and logout. */
	public void setWebCookie(String cookie) {
		Editor edit = preferences.edit();
		// Stored as given; this class has no matching getter, so other code reads it through
		// getStringValue with the "web_cookie" key.
		edit.putString("web_cookie", cookie);
		edit.commit();
	}

	/** The session token, login name and subject that sign the events and top-student requests. */
	public String getSessionToken() {
		return getToken();
	}

	public String getUserName() {
		// Reads the key that setUserName writes and trims it, so padding saved by setUserName is
		// removed.
		return preferences.getString("ssuser_name", "").trim();
	}

	public String getEduSubjectId() {
		// Reads the care_subject_id key through getCareSubjectId, so saving with setCareSubjectId
		// changes both results.
		return getCareSubjectId();
	}
}
