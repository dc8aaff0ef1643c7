/*
 * Builds signed request URLs and submit-parameter maps for the FAQ, daily-practice, course and
 * chat endpoints, and sends one request itself to fetch the user's free question count. Most
 * builders read the login time and token from AppPreferences, join a method-specific sequence of
 * values and a key into an MD5 pkey, put pkey and the same values into a map, and append the map
 * to a base address taken from ConfigManager properties. The time, nonce, site, user and version
 * values are captured when the instance is created and reused by most builders, so one instance
 * signs many requests with the same time, while a few builders format a fresh time on each call.
 * URL builders replace the shared params field, whereas buildFaqAskParams, buildLectureParams and
 * buildQuestionParams fill and return a local map of their own.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.faq.entity.ChapterInput;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.ui.FaqAskPortraitActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class FaqRequest {
	/**
	 * Each URL builder on this instance starts this field with a new map, so keys put by an earlier
	 * call do not go out with later URLs. Methods that build a fresh local map do not touch it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ContentValues contentValues = new ContentValues(20);
	private String token;// 颁发的token
	/**
	 * Read once here. getMyFaqListUrl signs with PERSONAL_KEY3 through a local value and leaves
	 * this field as it is.
	 */
	private String appKey = AppPreferences.getInstance().getPrivateKey();
	/**
	 * Base address for most FAQ builders; each path read from the properties is appended directly
	 * to it, so any separator between them must already be in the configured values.
	 */
	private String faqApi = ConfigManager.getInstance().getProperties().getProperty("faqapi");
	private String courseApi =ConfigManager.getInstance().getProperties().getProperty("courseapi");
	private String loginTime;
	/**
	 * Formatted once at construction, so every builder that uses currentDate signs and sends that
	 * same time for as long as the instance lives; a long-lived instance keeps its creation time.
	 */
	private String currentDate = DateUtil.formatDateTime(new Date());
	/**
	 * One SecureRandom long per instance, kept as decimal text that may start with a minus sign;
	 * builders that send "random" all send this value, and none of them puts it into the pkey.
	 */
	private String randomNonce = "" + new SecureRandom().nextLong();
	/**
	 * Used in the pkey strings and usually as platformSource; buildCalendarInfoUrl and
	 * buildQuestionsAndOptionsUrl send the literal "1" instead, so changing only this field would
	 * make their sent value differ from the signed one.
	 */
	private String platform = "1";
	private String chatApi = ConfigManager.getInstance().getProperties().getProperty("chatapi");
	private String chatMsgApi = ConfigManager.getInstance().getProperties().getProperty("CHAT_MSG");
	/**
	 * Taken from DeviceInfo at construction; getQuestionDetailUrl overwrites it, so builders
	 * called after that on the same instance sign and send the value from that call's context.
	 */
	private String appVersion = DeviceInfo.getDeviceInfo(BaseApplication.getInstance());
	private String siteId = CurrentSiteCode.getSiteCode();
	/**
	 * Captured once from UserSession; the getMyFaq* builders sign and send this value, so a login
	 * change after construction keeps the earlier id until a new instance is made.
	 */
	private String userId = UserSession.getUid();
	/**
	 * Kept reference to ConfigManager's Properties; some methods use it for PERSONAL_KEY3 while
	 * others call getProperties() again.
	 */
	private Properties properties = ConfigManager.getInstance().getProperties();

	/**
	 * 构建点击提交按钮的参数时使用该方法 （保存提交的答案）
	 * 
	 * @param context
	 * @param practiceDate 用于请求题目，限制时间内答题
	 * @param practiceId
	 * @param questionId
	 * @param userName
	 * @param userAnswer
	 * @param isRight
	  * @param userId
	 * @param is_input
	 * @return
	 */
	public HashMap<String, String> buildSaveAnswerParams(Context context,
			String practiceDate, String userId, String questionId, String practiceId, String userName,
			String userAnswer, String isRight, String is_input,String isTimeout) {
		// Fresh time per call rather than currentDate, so the signed and sent time reflects when
		// the answer is saved.
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getDeviceInfo(context);
		// Login time and token are reloaded into the shared fields before the pkey is computed,
		// because the token is part of the signed string.
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// 生成pkey：人员编号+questionID+practiceID+platformSource+version+time+appKey+token
		String pkey = Md5Util.md5Utf8(userId + questionId + practiceId
				+ platform + version  + time +appKey+token);
		
		
		// The new map is stored in the field and also returned, so a later builder on this
		// instance replaces the field without changing the map the caller already holds.
		params = new HashMap<String, String>();
		params.put("isRight", isRight);
		params.put("isTimeout", isTimeout);
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("practiceDate", practiceDate);
		params.put("practiceID", practiceId);
		params.put("questionID", questionId);
		params.put("time", time);
		params.put("userAnswer", userAnswer);
		params.put("userID", userId);
		params.put("username", userName);
		params.put("version", version);

		String DAYTEST_SAVEANSWER_INTERFACE = ConfigManager.getInstance().getProperties().getProperty("DAYTEST_SAVEANSWER_INTERFACE");

		String url = faqApi + DAYTEST_SAVEANSWER_INTERFACE;
		// The URL is built only for the debug log; the caller gets the map and must send it to the
		// save-answer address itself.
		LogUtil.debug("url", "url11=" + StringUtil.buildUrlWithParams(url,params));
		return params;
	}
	/**
	 * 构建习题日历界面获取日历信息的url
	 * 
	 * @param context
	 * @param startData
	 * @param endData
	 * @param userId
	 * @return
	 */
	public String buildCalendarInfoUrl(Context context, String eduSubjectId, String userId,String startData, String endData) {
		// Fresh time per call; in this pkey the token comes before appKey, the reverse of
		// buildSaveAnswerParams.
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getDeviceInfo(context);
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// 生成pkey：人员编号+eduSubjectID+ platformSource+ version+time+token+keystr(固定生成规则)
		String pkey = Md5Util.md5Utf8(userId  + eduSubjectId  + platform + version + time + token  + appKey);
		params = new HashMap<String, String>();

		params.put("pkey", pkey);
		params.put("ltime", loginTime);
		params.put("userID", userId);
		params.put("time", time);
		params.put("startDate", startData);
		params.put("endDate", endData);
		params.put("eduSubjectID", eduSubjectId);
		// platformSource is sent as the literal "1"; it matches the signed platform value only
		// while that field stays "1".
		params.put("platformSource", "1");
		params.put("version", version);
		String typeKey = "DAYTEST_GETCALENDARINFO_INTERFACE";
		String path = ConfigManager.getInstance().getProperties().getProperty(typeKey);
		return StringUtil.buildUrlWithParams(faqApi + path, params);
	}
	/**
	 * 获取习题界面习题url
	 * 
	 * @param context
	 * @param eduSubjectId
	 * @param practiceDate 为空时使用当天日期
	 * @param userId
	 * @return
	 */
	public String  buildQuestionsAndOptionsUrl(Context context, String eduSubjectId, String practiceDate,
			String userId) {
		// 版本号
		String version;
		// 登陆时间
		String time = DateUtil.formatDateTime(new Date());
		// A blank date is replaced before signing so the pkey and the sent practiceDate agree; for
		// example a null or empty practiceDate becomes today's date as formatted by
		// DateUtil.formatDate.
		if (StringUtil.isBlank(practiceDate)){
			practiceDate = DateUtil.formatDate(new Date());
		}
		version = DeviceInfo.getDeviceInfo(context);
		token = AppPreferences.getInstance().getToken();
		loginTime = AppPreferences.getInstance().getLoginTime();
		// 生成pkey：人员编号+eduSubjectID+practiceDate+ platformSource+ version+time+token+keystr
		String pkey = Md5Util.md5Utf8(userId  + eduSubjectId  + practiceDate +platform + version + time +token+ appKey);
		params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("ltime", loginTime);
		params.put("time", time);
		params.put("eduSubjectID", eduSubjectId);
		params.put("practiceDate", practiceDate);
		params.put("platformSource", "1");
		params.put("userID", userId);
		params.put("version", version);
		// The property key includes the "4.0" suffix, so the configuration must contain that exact
		// key for the path to resolve.
		String typeKey = "DAYTEST_GETQUESTIONANDOPTIONS_INTERFACE4.0";
		String path = ConfigManager.getInstance().getProperties().getProperty(typeKey);
		return StringUtil.buildUrlWithParams(faqApi + path, params);
	}


	/*
	 * 课程信息（按照subject分类）根据网站码获取
	 */
	public String getSubjectInfo(Context context) {
		// Delegates the whole URL and its signature to CourseApiParams with the type "Subject".
		return CourseApiParams.buildSignedUrl("Subject", context);
	}

	public String getCourseQuestionListUrl(String uid,
			List<ChapterQuestion> list, boolean loadPre, int count, String qno) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// Signed as uid + qno + platform + appVersion + currentDate + token + PERSONAL_KEY3, using
		// the construction-time date and version.
		String pkey = Md5Util.md5Utf8(uid + qno + platform + appVersion
				+ currentDate + token + properties.getProperty("PERSONAL_KEY3"));
		
		LogUtil.debug("FAQ", uid + qno + platform + appVersion
				+ currentDate + token);
		// The cache is read from FaqDao for this uid, and its first element supplies the id when
		// updateFaqID is added.
		List<ChapterQuestion> localList = FaqDao.loadQuestionList(uid);
		params = new HashMap<String, String>();
		params.put("boardID", "");
		params.put("count", count + "");
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", currentDate);
		params.put("uid", uid);
		// On an empty cache, or when loading earlier items, updateFaqID is not added here.
		if (localList.size() > 0 && !loadPre) {
			String updateFaqID = "" + localList.get(0).getId();
			params.put("updateFaqID", updateFaqID);
		}
		params.put("version", appVersion);
		params.put("random", randomNonce);
		String FAQ_COURSE_QUELIST_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_COURSE_QUELIST_INTERFACE");
		String url = faqApi + FAQ_COURSE_QUELIST_INTERFACE;
		return StringUtil.buildUrlWithParams(url, params);
	}

	/*
	 * 获取‘精华’列表
	 */
	public String getEssentialUrl(String subjectId, String startIndex,
			String endIndex, boolean isFree) {
		// This builder reads the token and login time straight from AppPreferences and leaves the
		// token and loginTime fields unchanged.
		params = new HashMap<String, String>();
		// The subjectId argument is signed first and is also sent as subjectID.
		params.put(
				"pkey",
				// subjectID+startIndex+endIndex+platformSource+version+time+token+appKey
				Md5Util.md5Utf8(subjectId + startIndex + endIndex + platform
						+ appVersion + currentDate
						+ AppPreferences.getInstance().getToken() + appKey));

		params.put("boardID", "");
		params.put("chapterNum", "");
		params.put("questionID", "");
		params.put("ltime", AppPreferences.getInstance().getLoginTime());
		params.put("siteID", siteId);
		// The flag is inverted on the wire: isFree true sends "0", false sends "1".
		params.put("isFree", isFree ? "0" : "1");
		params.put("startIndex", startIndex);
		params.put("endIndex", endIndex);
		params.put("subjectID", subjectId);
		params.put("faqIDs", "");
		params.put("version", appVersion);
		params.put("time", currentDate);
		params.put("platformSource", platform);
		String FAQ_GET_ESSENTIAL = ConfigManager.getInstance().getProperties()
				.getProperty("FAQ_GET_ESSENTIAL");
		String url = faqApi + FAQ_GET_ESSENTIAL;
		return StringUtil.buildUrlWithParams(url, params);
	}

	/**
	 * 构建文本问题提交参数
	 * 
	 * @param uid
	 * @param uName
	 * @param question
	 * @param flag
	 * @param qNo
	 * @param chapterNum
	 * @return
	 */
	public HashMap<String, String> buildFaqAskParams(String uid, String uName,
			FaqQuestion question, int flag, String qNo, String chapterNum) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// 方式：uid+siteCourseID+QNo+platformSource+version+time+PERSONAL_KEY3+token
		String pkey = Md5Util.md5Utf8(uid + question.getSiteCourseId()
				+ qNo+platform+appVersion+currentDate+properties.getProperty("PERSONAL_KEY3")+token);


		// A local map shadows the params field, so building these submit parameters does not
		// disturb any URL map held by this instance.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("QNo", qNo);
		params.put("categoryID", question.getCategoryId());
		params.put("chapterNum", chapterNum);
		// isVoice is "1" only when the voice path is non-null and non-empty; a null or "" path
		// both give "0".
		if (question.getVoicePath() != null
				&& !"".equals(question.getVoicePath())) {
			params.put("isVoice", "1");
		} else {
			params.put("isVoice", "0");
		}
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("siteCourseID", question.getSiteCourseId());
		params.put("time", currentDate);
		params.put("title", question.getTitle());
		params.put("uid", uid);
		params.put("userName", uName);
		params.put("version", appVersion);
		params.put("random", randomNonce);
		return params;
	}

	/**
	 * 获取课程问答列表地址(根据id）
	 * 
	 * @param list
	 * @param loadPre
	 * @param count
	 * @param siteCodeId
	 * @param qno
	 * @return
	 */
	public String getCourseListUrl(List<FaqQuestion> list, boolean loadPre,
			int count, String siteCodeId, String qno) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// A page number of "0" is turned into an empty string before signing and sending; with
		// siteCodeId "12" and qno "0" the signed string starts "12" + "" + "1".
		qno=("0".equals(qno))?"":qno;
		params = new HashMap<String, String>();
		// lastIndex > 0 needs at least two items, so an empty or one-item list adds no
		// updateFaqID; the id comes from the last element, unlike getCourseQuestionListUrl which
		// uses the first cached one.
		int lastIndex = list.size() - 1;
		if (lastIndex > 0 && !loadPre) {
			String updateFaqID = "" + list.get(lastIndex).getId();
			params.put("updateFaqID", updateFaqID);
		}
		String pkey = Md5Util.md5Utf8(siteCodeId +qno + platform +
				appVersion + currentDate + token + properties.getProperty("PERSONAL_KEY3"));
		
		params.put("QNo", qno);/*指点页码*/
		params.put("count", count + "");
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("siteCourseID", siteCodeId);
		params.put("time", currentDate);
		params.put("version", appVersion);
		params.put("random", randomNonce);
		String FAQ_GET_QUELIST_BYID_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_GET_QUELIST_BYID_INTERFACE");
		String url = faqApi + FAQ_GET_QUELIST_BYID_INTERFACE;
		return StringUtil.buildUrlWithParams(url, params);
	}

	// 获取科目下board
	public String getSubjectBoardUrl(String uid, String subjectID) {
		params = new HashMap<String, String>();
		params.put("ltime", AppPreferences.getInstance().getLoginTime());
		params.put("platformSource", platform);
		params.put("siteID", siteId);
		params.put("subjectID", subjectID);
		params.put("time", currentDate);
		params.put("version", appVersion);
		params.put(
				"pkey",
				Md5Util.md5Utf8(uid + subjectID+platform+appVersion+currentDate+AppPreferences.getInstance().
						getToken()+ ConfigManager.getInstance().
						getValue("PERSONAL_KEY3")));
		params.put("uid", uid);

		String FAQ_COURSE_SUBJECT_BOARD= ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_COURSE_SUBJECT_BOARD");
		// This list comes from the course API base, not faqApi.
		String url = courseApi + FAQ_COURSE_SUBJECT_BOARD;
		return StringUtil.buildUrlWithParams(url, params);

	}

	// 构建获取课程regist列表
	public String getCategoryListUrl(String boardId) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		String pkey = Md5Util.md5Utf8(boardId + platform +
				appVersion + currentDate + token +  properties.getProperty("PERSONAL_KEY3"));
		params = new HashMap<String, String>();
		params.put("boardID", boardId);
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", currentDate);
		params.put("version", appVersion);
		params.put("random", randomNonce);
		// userID is read from UserSession at call time, not from the userId field captured at
		// construction.
		params.put("userID", UserSession.getUid());
		String FAQ_COURSE_CATEGORY_LIST_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_COURSE_CATEGORY_LIST_INTERFACE");
		String url = faqApi + FAQ_COURSE_CATEGORY_LIST_INTERFACE;
		return StringUtil.buildUrlWithParams(url, params);
	}

	// 构建获取课程chapter列表
	public String getChapterUrl(String registID, String subjectID) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// Signed with subjectID before registID; on the wire registID goes out as categoryID and
		// subjectID as listID.
		String pkey = Md5Util.md5Utf8(subjectID + registID + platform
				+ appVersion + currentDate + token + properties.getProperty("PERSONAL_KEY3"));

		params = new HashMap<String, String>();
		params.put("categoryID", registID);
		params.put("listID", subjectID);
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", currentDate);
		params.put("version", appVersion);
		params.put("random", randomNonce);
		String FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE = ConfigManager
				.getInstance().getProperties()
				.getProperty("FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE");
		String url = faqApi + FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE;
		return StringUtil.buildUrlWithParams(url, params);
	}

	// 获取图片地址
	public String getPictureUrl() {
		params = new HashMap<String, String>();
		// No token or login time takes part here; the pkey covers platform, version and date
		// followed by a fixed literal, and the base address comes from the analysisapi property.
		String pkey = Md5Util.md5Utf8(platform + appVersion + currentDate
				+ "PICTURE_KEY_PLACEHOLDER");
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", currentDate);
		params.put("version", appVersion);
		String api = ConfigManager.getInstance().getProperties()
				.getProperty("analysisapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("FAQ_PICTURE_URL_INTERFACE");

		return StringUtil.buildUrlWithParams(api, params);
	}

	// 允许语音
	public String getVoiceUrl() {
		params = new HashMap<String, String>();
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// In this pkey the date comes first, followed by platform, version, PERSONAL_KEY3 and
		// token.
		String pkey = Md5Util.md5Utf8(currentDate +platform
				+ appVersion + properties.getProperty("PERSONAL_KEY3")+ token);

		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", currentDate);
		params.put("version", appVersion);
		String FAQ_VOICE_URL_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_VOICE_URL_INTERFACE");
		String url = faqApi + FAQ_VOICE_URL_INTERFACE;
		return StringUtil.buildUrlWithParams(url, params);
	}

	// 判断是否允许有语音
	public String getSupportVoiceUrl() {
		// Returns an unsigned address with no parameters, reading faqapi again rather than using
		// the faqApi field.
		return ConfigManager.getInstance().getProperties()
				.getProperty("faqapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("FAQ_IF_SUPPORT_VOICE_INTERFACE");
	}

	/**
	 * Exposes the construction-time date that the builders sign with, so callers can send a time
	 * that matches those signatures.
	 */
	public String getCurrentDate() {
		return currentDate;
	}

	// 保存问题
	public String getSaveQuestionUrl() {
		// The save addresses below carry no query parameters; the body for them comes from the
		// build*Params methods.
		String FAQ_SAVE_QUESTION_FAQ_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_SAVE_QUESTION_FAQ_INTERFACE");
		return faqApi + FAQ_SAVE_QUESTION_FAQ_INTERFACE;
	}

	// 保存教研
	public String getSaveLectureUrl() {
		String FAQ_SAVE_FAQ_LECTURE_INTERFACE = ConfigManager.getInstance()
				.getProperties()
				.getProperty("FAQ_SAVE_FAQ_LECTURE_INTERFACE");
		return faqApi + FAQ_SAVE_FAQ_LECTURE_INTERFACE;
	}

	// 保存文本和语音问题
	public String getSaveFaqUrl() {
		String FAQ_SAVE_FAQ_INTERFACE = ConfigManager.getInstance()
				.getProperties().getProperty("FAQ_SAVE_FAQ_INTERFACE");
		return faqApi + FAQ_SAVE_FAQ_INTERFACE;
	}

	public HashMap<String, String> buildLectureParams(String uid, String uName,
			String siteCourseId, String qNo, String jyUrl, String lecFromStr,
			String chapterNum, String title) {
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		String pkey = Md5Util.md5Utf8(uid + siteCourseId + qNo
				+ platform + appVersion + currentDate + properties.getProperty("PERSONAL_KEY3") + token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("QNo", qNo);

		// categoryID comes from DomainCode for "100" rather than from any argument.
		params.put("categoryID", DomainCode.getDomainCode("100") + "");
		params.put("chapterNum", chapterNum);
		params.put("lecFromStr", lecFromStr);
		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("siteCourseID", siteCourseId);
		params.put("time", currentDate);
		params.put("userName", uName);
		params.put("title", title);
		params.put("uid", uid);
		params.put("Jy_url", jyUrl);
		params.put("version", appVersion);
		params.put("random", randomNonce);

		return params;
	}

	public HashMap<String, String> buildQuestionParams(String uid,
			String userName, FaqQuestion question, ChapterInput chapterInput) {
		HashMap<String, String> params = new HashMap<String, String>();
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// This pkey covers only uid, platform, version, date, key and token, so no question field
		// is signed.
		String pkey = Md5Util.md5Utf8(uid + platform +
				appVersion + currentDate + properties.getProperty("PERSONAL_KEY3") + token
		);

		// allowVoice is "1" for a non-empty voice path and an empty string otherwise, not "0" as
		// in buildFaqAskParams.
		if (question.getVoicePath() != null
				&& !"".equals(question.getVoicePath())) {
			params.put("allowVoice", "1");

		} else {
			params.put("allowVoice", "");
		}
		params.put("boardID", question.getSiteCourseId());
		params.put("categoryID", question.getCategoryId());
		// With a null chapterInput the four chapter fields are left out of the map entirely.
		if(chapterInput!=null){
			params.put("chapterNum", chapterInput.getChapterName());
			params.put("pageNum", chapterInput.getPageNum());
			params.put("questionNum", chapterInput.getQuestionNum());
			params.put("nodeNum", chapterInput.getSectionNum());
		}
		
		params.put("content", question.getContent());
		params.put("ltime", loginTime);
		params.put("majorID", question.getMajorId());
		params.put("platformSource", platform);
		params.put("pkey", pkey);
		params.put("time", currentDate);
		params.put("uid", uid);
		// topicID depends on the static FaqAskPortraitActivity.questionType, so that value must be
		// set before this call; for other types no topicID is sent.
		if (FaqAskPortraitActivity.questionType == 4
				|| FaqAskPortraitActivity.questionType == 5) {
			params.put("topicID", question.getTopicId());
		}

		params.put("userName", userName);
		params.put("title", question.getTitle());
		params.put("random", randomNonce);
		params.put("version", appVersion);

		return params;
	}

	/**
	 * 获取当前用户免费答疑次数的url
	 */

	public String getFreeCountUrl(String uid) {
		params = new HashMap<String, String>();
		loginTime = AppPreferences.getInstance().getLoginTime();
		token = AppPreferences.getInstance().getToken();
		// Fresh time per call, placed right after uid in the pkey, unlike most builders here.
		String time = DateUtil.formatDateTime(new Date());
		String pkey = Md5Util.md5Utf8(uid
				+ time + platform + appVersion +
				properties.getProperty("PERSONAL_KEY3") + token);

		params.put("ltime", loginTime);
		params.put("pkey", pkey);
		params.put("platformSource", platform);
		params.put("time", time);
		params.put("uid", uid);
		params.put("version", appVersion);
		params.put("random", randomNonce);
		String FAQ_FREE_CONUNT = ConfigManager.getInstance().getProperties()
				.getProperty("FAQ_FREE_CONUNT");
		String url = faqApi + FAQ_FREE_CONUNT;
		return StringUtil.buildUrlWithParams(url, params);
	}

	// 获取服务器时间和随机数
	public String getServerTimeUrl(String uid) {
		params = new HashMap<String, String>();
		// Chat-server request with its own fields: no ltime, token or version, and pktime signs
		// "gettime" + date + a fixed literal + uid.
		params.put("ptime", currentDate);
		params.put("cmd", "gettime");
		params.put("siteid", siteId);
		params.put("ssouid", uid);
		params.put("pktime",
				Md5Util.md5Utf8("gettime" + currentDate + "CHAT_KEY_PLACEHOLDER"
						+ uid));
		params.put("random", randomNonce);

		return StringUtil.buildUrlWithParams(chatApi + chatMsgApi, params);
	}

	/**
	 * 获取当前用户免费答疑次数并保存
	 * 
	 * @param uid
	 */
	public void requestFreeCount(String uid, final String logName) {
		String url = getFreeCountUrl(uid);

		// GET with a null JSON body; the response arrives later on Volley's listener, after this
		// method has returned.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url,
				(JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing "code" or "faqCnt" makes getString or getInt throw
							// JSONException, which the catch below only prints.
							String code = response.getString("code");
							if ("1".equals(code)) {
								int faqCnt = response.getInt("faqCnt");
								String times = String.valueOf(faqCnt);
								// The count is stored under the current UserSession uid rather
								// than the uid argument, so both must refer to the same user.
								AppPreferences.getInstance().setFreeTimes(UserSession.getUid(), times);
							} else {
								LogUtil.info(logName,
										"获取免费答疑次数接口未调用成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.info(logName,
								"获取免费答疑次数接口未调用成功");
					}
				});
		// Queued through BaseApplication with logName as its tag; callers read the stored count
		// from AppPreferences once the response has been handled.
		BaseApplication.getInstance().addRequest(request, logName);

	}
	/**
	 * 获取我的答疑列表的URL
	 * @param context
	 * @param eduSubjectID
	 * @param boardID 列表ID
	 * @param faqID
	 * @param noAnswerfaqIDs
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
		public String getMyFaqListUrl(Context context,String eduSubjectID,String boardID,String faqID,String noAnswerfaqIDs,int startIndex,int endIndex ) {
			loginTime = AppPreferences.getInstance().getLoginTime();
			token = AppPreferences.getInstance().getToken();
			// PERSONAL_KEY3 is held in a local value, so the appKey field is left as it is.
			String personalKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
			// 版本号
			PackageInfo packageInfo = AppInfo.getPackageInfo(context);
			// The sent version here is the package versionName, not the DeviceInfo-based
			// appVersion field.
			String version = packageInfo.versionName;
			//pkey生成规则：  人员编号+boardID+time+startIndex+endIndex+platformSource+version+PERSONAL_KEY+token
			String pkey = Md5Util.md5Utf8(userId + boardID
						+ currentDate + startIndex + endIndex + platform + version +personalKey+ token);
			
			// Ints are joined as decimal text: with boardID "7", startIndex 0 and endIndex 19 the
			// signed string reads userId + "7" + date + "0" + "19" + "1" + version + key + token.
			params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("boardID", boardID);
			params.put("eduSubjectID", eduSubjectID);
			params.put("endIndex", String.valueOf(endIndex));
			params.put("faqID", faqID);
			params.put("ltime", loginTime);
			params.put("noAnswerfaqIDs", noAnswerfaqIDs);

			params.put("platformSource", platform);
			params.put("startIndex", String.valueOf(startIndex));
			params.put("time", currentDate);
			params.put("userID", userId);
			params.put("version", version);
			String propertyKey = "FAQ_MY_FAQ_LISTS";
			String property = ConfigManager.getInstance().getProperties().getProperty(propertyKey);
			return StringUtil.buildUrlWithParams(faqApi+property, params);
		}
		/**
		 * 获取我的答疑详情的URL
		 * @param context
		 * @param boardID 列表ID
		 * @param topicID
		 * @param faqFlag
		 * @param lastID
		 * @return
		 */
			public String getMyFaqInfoUrl(Context context,String boardID,String topicID,String faqFlag,String lastID ) {
				loginTime = AppPreferences.getInstance().getLoginTime();
				token = AppPreferences.getInstance().getToken();
				// 版本号
				PackageInfo packageInfo = AppInfo.getPackageInfo(context);
				String version = packageInfo.versionName;
				// The pkey uses the appVersion field, while the sent version is the package
				// versionName read above.
				String pkey = Md5Util.md5Utf8(userId + boardID
							+ topicID +currentDate + platform + appVersion + properties.getProperty("PERSONAL_KEY3") + token);

				params = new HashMap<String, String>();
				params.put("boardID", boardID);
				params.put("faqFlag", faqFlag);
				params.put("ltime", loginTime);

				params.put("pkey", pkey);
				params.put("platformSource", platform);
				params.put("questionID", lastID);
				params.put("time", currentDate);
				params.put("topicID", topicID);
				params.put("userID", userId);
				params.put("version", version);
				String propertyKey = "FAQ_MY_FAQ_INFO";
				String property = ConfigManager.getInstance().getProperties()
						.getProperty(propertyKey);
				 String build = StringUtil.buildUrlWithParams(faqApi +
				 property, params);
				 // Logs the full parameter map, pkey included, at info level.
				 LogUtil.info("TAG", "参数" + params.toString());
				return build;
			}
			
			/**
			 * 删除我的答疑的URL
			 * @param context
			 * @param faqID faqID 
			 * @return
			 */
			 
				public String getMyFaqDeleteUrl(Context context,String faqID) {
					token = AppPreferences.getInstance().getToken();
					loginTime = AppPreferences.getInstance().getLoginTime();
					// 版本号
					PackageInfo packageInfo = AppInfo.getPackageInfo(context);
					String version = packageInfo.versionName;
					//pkey生成规则：  人员编号+faqID+time+platformSource+version+PERSONAL_KEY3+token
					String pkey = Md5Util.md5Utf8(userId + faqID
								+ currentDate + platform + version +properties.getProperty("PERSONAL_KEY3")+token);
					
					params = new HashMap<String, String>();
					params.put("pkey", pkey);
					params.put("faqID", faqID);
					params.put("ltime", loginTime);
					params.put("platformSource", platform);
					params.put("time", currentDate);
					params.put("userID", userId);
					params.put("version", version);
					String propertyKey = "FAQ_MY_FAQ_DELETE";
					String property = ConfigManager.getInstance().getProperties().getProperty(propertyKey);
					return StringUtil.buildUrlWithParams(faqApi+property, params);
				}
			
		//请求答案列表URL
			public String getQuestionDetailUrl(String questionID,Context context) {
				token = AppPreferences.getInstance().getToken();
				loginTime = AppPreferences.getInstance().getLoginTime();
				// 版本号
				appVersion = DeviceInfo.getDeviceInfo(context);
				// appVersion was just reassigned from this context, and that new value is both
				// signed here and kept for later builders on the instance.
				String pkey = Md5Util
						.md5Utf8(questionID + platform + appVersion +currentDate
						+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3") + token);
				params = new HashMap<String, String>();
				
				params.put("ltime", loginTime);
				params.put("pkey", pkey);
				params.put("platformSource", platform);
				params.put("questionID", questionID);
				params.put("time", currentDate);
				params.put("version", appVersion);
				String propertyKey = "FAQ_GET_QUESTION_DETAIL";
				String property = ConfigManager.getInstance().getProperties().getProperty(propertyKey);
				return StringUtil.buildUrlWithParams(faqApi+property, params);
			}
		//获取审核情况
			public String getAuditTimeUrl() {
				// Unsigned address only; no parameters are attached.
				String build="";
				String operate = "FAQ_GET_AUDITIME";
				String property = ConfigManager.getInstance().getProperties().getProperty(operate);
				build = faqApi + property;
				return build;
			}
		
	
	//用来判断是否可以使用答疑服务
	public String getEnableFaqUrl(Context context,String cwID) {
		// Fresh time per call; appKey comes before the token in this pkey, and the base address is
		// courseApi.
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getDeviceInfo(context);
		token = AppPreferences.getInstance().getToken();
		loginTime = AppPreferences.getInstance().getLoginTime();




		// 生成pkey：cwID + platformSource + version + time +AppKey+token
		String pkey = Md5Util.md5Utf8(cwID  + platform + version + time  +  appKey+token);


		params = new HashMap<String, String>();
		params.put("cwID", cwID);
		params.put("ltime", loginTime);
		params.put("platformSource", platform);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);

		String typeKey = "GET_ENABLE_FAQ";
		String path = ConfigManager.getInstance().getProperties().getProperty(typeKey);
		return StringUtil.buildUrlWithParams(courseApi + path, params);
	}

}
