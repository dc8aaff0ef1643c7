/*
 * Builds the signed query parameters and endpoint URLs for the course, profile and login requests
 * named by RequestType, and falls back to the inherited builder for any other ApiRequest.
 * getEndpoint joins a base property with a per-request path property, and buildUrl adds a
 * parameter map to that endpoint. For Modify_UserData and User_Load, buildUrl returns the bare
 * endpoint, and getRequestParams supplies their parameters as a map instead. Each signed request
 * reads one timestamp and hashes it, together with session, device and stored-preference values,
 * into a "pkey" parameter.
 */
package com.obdera.chinaacc.phone.app.request;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CourseApi extends AnalysisRequestBuilder {

	/**
	 * Global switch checked at the end of buildUrl; when true, every URL built for a RequestType
	 * is written to the debug log with the request's label.
	 */
	public static boolean logEnabled = true;
	/**
	 * Shared singleton; getInstance creates it on first use, and the constructor also assigns it.
	 */
	public static CourseApi instance = null;
	/**
	 * Field initializers run after super(context) returns, so this captures the inherited context
	 * field as the superclass left it; all device lookups below go through it.
	 */
	private final Context applicationContext = context;

	/**
	 * Creates the instance lazily from BaseApplication.context on the first call, then returns the
	 * same object on every later call.
	 */
	public static CourseApi getInstance() {
		if (instance == null) {
			instance = new CourseApi(BaseApplication.context);
		}
		return instance;
	}

	private CourseApi(Context context) {
		super(context);
		instance = this;
	}

	/**
	 * Builds the parameter map for the two requests whose URL has no query string (Modify_UserData
	 * and User_Load), using the same branch tests as buildUrl. For every other RequestType it
	 * returns only "random" and "platformSource". It returns an empty map for requests that are
	 * not RequestType.
	 */
	public Map<String, String> getRequestParams(ApiRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		if (request instanceof RequestType) {
			RequestType apiRequest = (RequestType) request;
			// Read once per call, so the "time" value sent always matches the timestamp hashed
			// into "pkey"; reading the clock a second time could make the two differ across a
			// second boundary.
			String dateTime = DateUtil.formatDateTime(new Date());// 时间
			// Placed before the switch, so every RequestType map carries these two entries unless
			// a case overwrites them.
			params.put("random", String.valueOf(new Random().nextLong()));
			params.put("platformSource", "1");
			String userId = UserSession.getUid();
			String version = DeviceInfo.getVersion(applicationContext);
			RequestData data = apiRequest.dataSource;
			switch (apiRequest) {
			case Modify_UserData:
				UserProfile userProfile = (UserProfile) data.getExtra();
				// This test must match the one in buildUrl. With school and grade both empty, the
				// profile fields go to the MODIFY_USER_DATA endpoint. Otherwise grade and school
				// go to the MODIFY_USER_PASSWORD URL.
				if (TextUtils.isEmpty(userProfile.getSchool()) && TextUtils.isEmpty(userProfile.getGrade())) {
					// The digest input order here is uid, "1", version, time, private key, token;
					// reordering the pieces changes the hash.
					String paramsencode = userId + "1" + version + dateTime
							+ AppPreferences.getInstance().getPrivateKey() + AppPreferences.getInstance().getToken();
					String pkeyinfo = Md5Util.md5Utf8(paramsencode);
					params.put("pkey", pkeyinfo);
					params.put("userID", userId);
					params.put("version", DeviceInfo.getVersion(applicationContext));
					params.put("time", dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
						// Each optional field below is added only when non-empty, so a blank
						// profile value is left out of the map rather than sent as an empty
						// string.
						String iconUrl = userProfile.getUserId();
						if (!TextUtils.isEmpty(iconUrl)) {
							params.put("iconUrl", iconUrl);
						}

						String nickName = userProfile.getNickName();
						if (!TextUtils.isEmpty(nickName)) {
							params.put("nickName", nickName);
						}

						String sex = userProfile.getSex();
						if (!TextUtils.isEmpty(sex)) {
							params.put("sex", sex);
						}

						String major = userProfile.getMajor();
						if (!TextUtils.isEmpty(major)) {
							params.put("province", major);
						}

						String studentNo = userProfile.getStudentNo();
						if (!TextUtils.isEmpty(studentNo)) {
							params.put("city", studentNo);
						}

						String birthday = userProfile.getBirthday();
						if (!TextUtils.isEmpty(birthday)) {
							params.put("birthday", birthday);
						}

						String name = userProfile.getName();
						if (!TextUtils.isEmpty(name)) {
							params.put("fullName", name);
						}

						String phone = userProfile.getPhone();
						if (!TextUtils.isEmpty(phone)) {
							params.put("mobilePhone", phone);
						}

						String email = userProfile.getEmail();
						if (!TextUtils.isEmpty(email)) {
							params.put("email", email);
						}

						String sign = userProfile.getSign();
						if (!TextUtils.isEmpty(sign)) {
							params.put("sign", sign);
						}
				}else{
					String grade = userProfile.getGrade();
					String school = userProfile.getSchool();
					String uname = UserSession.getCookie();
					// Hashes uid, cookie, grade, "1", version, time, the PERSONAL_KEY3 property
					// and the token, in that order; school is sent but not hashed.
					String pkey_cmp = Md5Util.md5Utf8(userId + uname + grade + "1" +version+dateTime+properties.getProperty("PERSONAL_KEY3")+AppPreferences.getInstance().getToken());
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("newpassword", grade);
					params.put("oldpassword", school);
					params.put("pkey", pkey_cmp);
					params.put("time", dateTime);
					params.put("userID", userId);
					params.put("username", uname);
					String randNum = String.valueOf(new Random().nextLong());
					// HashMap.put replaces the random value stored before the switch, so this
					// branch sends a fresh number, not the first one.
					params.put("random", randNum);
					params.put("version", version);
				}
 				break;
			case User_Load:

				// Defaults to an empty string when no RequestData is attached, so both "imgurl"
				// and the digest input still get a value.
				String imgUrl = "";
				if(data != null){
					imgUrl= data.getFirst();
				}
				String platformSource = "1";
				String userLoadVersion = DeviceInfo.getVersion(applicationContext);
				// Unlike most digests in this class, this one puts the timestamp last, after the
				// key and the token.
				String userLoadPkey = Md5Util.md5Utf8(userId + imgUrl + platformSource + userLoadVersion + properties.getProperty("PERSONAL_KEY3") + AppPreferences.getInstance().getToken() + dateTime);
				params.put("imgurl", imgUrl);
				params.put("ltime", AppPreferences.getInstance().getLtime());
				params.put("pkey", userLoadPkey);
				params.put("platformSource", "1");
				params.put("time", dateTime);
				params.put("uid", userId);
				params.put("version", DeviceInfo.getVersion(applicationContext));
				break;
			default:
				break;
			}
		}
		return params;
	}

	/**
	 * Returns the complete GET URL for a RequestType. Each case fills the shared map, hashes its
	 * own ordered inputs into "pkey", and joins the map onto the endpoint. A RequestType with no
	 * case here leaves the URL as an empty string.
	 */
	@Override
	public String buildUrl(ApiRequest request) {
		String url = "";
		if (request instanceof RequestType) {
			RequestType apiRequest = (RequestType) request;
			// One timestamp serves both the "time" parameter and the digest, as in
			// getRequestParams.
			String dateTime = DateUtil.formatDateTime(new Date());// 时间
			Map<String, String> params = new HashMap<String, String>();
			params.put("random", String.valueOf(new Random().nextLong()));
			params.put("platformSource", "1");
			String userId = UserSession.getUid();
			String version = DeviceInfo.getVersion(applicationContext);
			RequestData data = apiRequest.dataSource;
			switch (apiRequest) {
			// Uses the constant "0" where other cases hash a user id, and sends empty "uid" and
			// "seltype" values.
			case Major:
				String majorPkey = Md5Util.md5Utf8("0" + dateTime
						+ AppPreferences.getInstance().getToken() + properties.getProperty("PERSONAL_KEY3"));
				params.put("ltime", AppPreferences.getInstance().getLtime());
				params.put("pkey", majorPkey);
				params.put("time", dateTime);
				params.put("uid", "");
				params.put("seltype", "");
				params.put("deviceID", "0");
				url = appendParams(getEndpoint(request), params);
				break;
			// The only case that hashes the PERSONAL_KEY1 property and the app key; it sends
			// neither ltime nor token, and getEndpoint points it at the analysisapi base.
			case Banner:
				String appKey1 = DeviceInfo.getAppKey(applicationContext);
				String bannerPkey = Md5Util.md5Utf8(appKey1 + dateTime
						+ properties.getProperty("PERSONAL_KEY1"));
				params.put("type", "3");
				params.put("pkey", bannerPkey);
				params.put("time", dateTime);
				params.put("imgpx", "");
				params.put("appkey", appKey1);
				url = appendParams(getEndpoint(request), params);
				break;
			// The only case that sends the token in plain form as well as hashing it with the
			// device id, time and private key.
			case My_Exam:
				String deviceId = DeviceInfo.getDeviceId(applicationContext);
				params.put("appkey", DeviceInfo.getAppKey(applicationContext));
				params.put("deviceID", deviceId);
				params.put("ltime", AppPreferences.getInstance().getLtime());
				params.put(
						"pkey",
						Md5Util.md5Utf8(deviceId + dateTime
								+ AppPreferences.getInstance().getToken()
								+ AppPreferences.getInstance().getPrivateKey()));
				params.put("version", DeviceInfo.getVersion(applicationContext));
				params.put("token", AppPreferences.getInstance().getToken());
				params.put("time", dateTime);
				params.put("uid", "");
				url = appendParams(getEndpoint(request), params);
				break;
			// "_t" gets its own random number, separate from the shared "random" entry.
			case Subject:
				String courseListPkey = Md5Util.md5Utf8(UserSession.getSid()
						+ "1" + version + dateTime
						+ AppPreferences.getInstance().getPrivateKey()
						+ AppPreferences.getInstance().getToken());
				params.put("_t", String.valueOf(new Random().nextLong()));
				params.put("appkey", DeviceInfo.getAppKey(applicationContext));
				params.put("ltime", AppPreferences.getInstance().getLtime());
				params.put("pkey", courseListPkey);
				params.put("platformSource", "1");
				params.put("time", dateTime);
				params.put("sid", UserSession.getSid());
				params.put("version", version);
				url = appendParams(getEndpoint(request), params);
				break;
			// Reads the user id from the attached data rather than the session, so callers must
			// attach RequestData for this case.
			case User_Study_State:
				String stateUserId = data.getFirst();
				params.put("time", dateTime);
				params.put("uid", stateUserId);
				params.put("version", version);
				params.put("pkey", Md5Util.md5Utf8(stateUserId
						+ "1" + version + dateTime
						+ AppPreferences.getInstance().getPrivateKey()));
				url = appendParams(getEndpoint(request), params);
				break;
			// Here the timestamp comes last in the digest, after the private key.
			case User_Account:
				params.put("pkey", Md5Util.md5Utf8(UserSession.getSid()
						+ "1" + version
						+ AppPreferences.getInstance().getPrivateKey() + dateTime));
				params.put("ltime", AppPreferences.getInstance().getLtime());
				params.put("sid", UserSession.getSid());
				params.put("uid", UserSession.getUid());
				params.put("time", dateTime);
				params.put("duiba", "1");
				params.put("version", version);
				params.put("type", "1");
				url = appendParams(getEndpoint(request), params);
				break;
			// The courseware id comes from the first value of the attached data and appears both
			// in the digest and as "cwid".
			case Get_CwareProgress:
				String cwID = data.getFirst();
				params.put("pkey", Md5Util.md5Utf8(cwID + userId + dateTime
						+ AppPreferences.getInstance().getPrivateKey()));
				params.put("time", dateTime);
				params.put("version", version);
				params.put("userID", userId);
				params.put("cwid", cwID);
				url = appendParams(getEndpoint(request), params);
				break;
			// Uses the subject id stored in the session as both digest input and "eduSubjectID".
			case Center:
				String courseId = UserSession.getSubjectId();
				String centerPkey1 = Md5Util.md5Utf8(userId + courseId
						+ "1" + version + dateTime
						+ AppPreferences.getInstance().getPrivateKey());
				params.put("pkey", centerPkey1);
				params.put("time", dateTime);
				params.put("userID", userId);
				params.put("eduSubjectID", courseId);
				params.put("version", version);
				url = appendParams(getEndpoint(request), params);
				break;
			// Follows the same school/grade test as getRequestParams. The password branch builds
			// its URL directly from properties because getEndpoint only maps Modify_UserData to
			// the profile path.
			case Modify_UserData:
				UserProfile userProfile = (UserProfile) data.getExtra();
				if (TextUtils.isEmpty(userProfile.getSchool()) && TextUtils.isEmpty(userProfile.getGrade())) {
					url = getEndpoint(apiRequest);
				}else{
					url  = properties.getProperty("courseapi") + properties.getProperty("MODIFY_USER_PASSWORD");
				}
 				break;
			// No query string is added; the parameters come from getRequestParams.
			case User_Load:
				url = getEndpoint(apiRequest);
				break;
			case Get_AreaInfo:
				String pkey_cmp_get_area = Md5Util.md5Utf8( "1" + version + dateTime + AppPreferences.getInstance().getPrivateKey());
				params.put("pkey", pkey_cmp_get_area);
				params.put("time", dateTime);
				params.put("version", version);
				url = appendParams(getEndpoint(request), params);
				break;
			case PrgrsAndSimulationTest:
				String simulationCwId = data.getFirst();
				String confirmPkey = Md5Util.md5Utf8(simulationCwId
						+ "1" + version + dateTime
						+ AppPreferences.getInstance().getPrivateKey());
				params.put("pkey", confirmPkey);
				params.put("time", dateTime);
				params.put("cwID", simulationCwId);
				params.put("version", version);
				url = appendParams(getEndpoint(request), params);
				break;
				
				case UserData:
					String pkey_userData = Md5Util.md5Utf8(userId + "1" + version + properties.getProperty("PERSONAL_KEY3") + AppPreferences.getInstance().getToken() + dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("pkey", pkey_userData);
					params.put("platformSource", "1");
					params.put("time", dateTime);
					params.put("userID", userId);
					params.put("version", version);
					url = appendParams(getEndpoint(request), params);
				break;
				// The paper view id from the first data value is hashed between the user id and
				// "1".
				case PaperSubmitCnt:
					String testPaperViewID = data.getFirst();
					String pkey_PaperSubmitCnt = Md5Util.md5Utf8(userId+testPaperViewID+"1"+version+dateTime+properties.getProperty("PERSONAL_KEY3")+AppPreferences.getInstance().getToken());
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("pkey", pkey_PaperSubmitCnt);
					params.put("time", dateTime);
					params.put("userID", userId);
					params.put("version", version);
					params.put("paperViewID", testPaperViewID);
					url = appendParams(getEndpoint(request), params);
					break;
				case REQUEST_KEY:
					String key_pkey = Md5Util.md5Utf8("1" + version + properties.getProperty("PERSONAL_KEY3") + AppPreferences.getInstance().getToken() + dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("pkey", key_pkey);
					params.put("time", dateTime);
					params.put("platformSource", "1");
					params.put("version", version);
					url = appendParams(getEndpoint(request), params);
				break;
				// Builds with StringUtil.buildQueryUrl, while the next cases use
				// appendEncodedParams; each case keeps its own joining helper.
				case USER_LOGIN_TIMES:
					String key_login_pkey= Md5Util.md5Utf8(userId+"1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("pkey", key_login_pkey);
					params.put("userID", userId);
					params.put("time", dateTime);
					params.put("platformSource", "1");
					params.put("version", version);
					url = StringUtil.buildQueryUrl(getEndpoint(request), params);
				break;
				case GET_USER_LOGIN_TIMES:
					String key_login_userInfo= Md5Util.md5Utf8(userId+"1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("pkey", key_login_userInfo);
					params.put("userID", userId);
					params.put("time", dateTime);
					params.put("platformSource", "1");
					params.put("version", version);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					url = appendEncodedParams(getEndpoint(request), params);
				break;
				// Starts from the session user and subject. If data is attached, the subject
				// becomes its second value, and the user id is blanked when the first value is
				// empty. If reading the data throws, both fall back to the session. Example: first
				// "" and second "S1" give userID "" and subjectID "S1", and both go into the
				// digest.
				case GET_USER_STUDY_INFO:
					String key_Userid = UserSession.getUid();
					String key_subjectID ;
					String subjectId = UserSession.getSubjectId();
					if(data != null){
						try{
							String dataUserId = data.getFirst();
							subjectId = data.getSecond();
							if(StringUtil.isEmpty(dataUserId)){
								key_Userid = "";
							}
						}catch(Exception e){
							e.printStackTrace();
							key_Userid = UserSession.getUid();
							subjectId = UserSession.getSubjectId();
						}
					}
					key_subjectID = subjectId;
					String studyInfoPkey= Md5Util.md5Utf8(key_Userid+key_subjectID+"1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("pkey", studyInfoPkey);
					params.put("subjectID", key_subjectID);
					params.put("userID", key_Userid);
					params.put("time", dateTime);
					params.put("platformSource", "1");
					params.put("version", version);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					url = appendEncodedParams(getEndpoint(request), params);
					break;
				case USER_OUT_LOGIN:
					String key_login_outKey= Md5Util.md5Utf8(userId+"1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("pkey", key_login_outKey);
					params.put("userID", userId);
					params.put("platformSource", "1");
					params.put("version", version);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("time", dateTime);
					url = appendEncodedParams(getEndpoint(request), params);
					break;
				// Sends an empty "oldIP" and hashes no user id.
				case GET_NET_PRO:
					String key_net_pkey= Md5Util.md5Utf8("1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("pkey", key_net_pkey);
					params.put("oldIP", "");
					params.put("platformSource", "1");
					params.put("version", version);
					params.put("time", dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					url = appendParams(getEndpoint(request), params);
					break;
				// The request's params object is turned to text once, and that same string is both
				// hashed and sent as "data".
				case UPLOAD_NET_STATE:
					String key_upload_url = apiRequest.params.toString();
					String key_upload_pkey= Md5Util.md5Utf8(key_upload_url+"1"+version+properties.getProperty("PERSONAL_KEY3")+ AppPreferences.getInstance().getToken()+dateTime);
					params.put("pkey", key_upload_pkey);
					params.put("data",key_upload_url);
					params.put("platformSource", "1");
					params.put("version", version);
					params.put("time", dateTime);
					params.put("ltime", AppPreferences.getInstance().getLtime());
					url = appendParams(getEndpoint(request), params);
					break;
				// An empty eduSubjectID is used when no data is attached or reading it throws. The
				// URL is built here from properties, because getEndpoint has no SubscribeInfo case
				// and would return an empty string.
				case SubscribeInfo:
					String key_SubscribeInfo = "";
					if(data!=null){
						try{
							key_SubscribeInfo = data.getFirst();
						}catch(Exception e){
						}
					}
					String key_subscribe_pkey= Md5Util.md5Utf8(key_SubscribeInfo+"1"+version+dateTime+AppPreferences.getInstance().getToken()+properties.getProperty("PERSONAL_KEY3"));
					params.put("appkey", DeviceInfo.getAppKey(applicationContext));
					params.put("ltime", AppPreferences.getInstance().getLtime());
					params.put("eduSubjectID", key_SubscribeInfo);
					params.put("time", dateTime);
					params.put("platformSource","1");
					params.put("userID", UserSession.getUid());
					params.put("version", version);

					params.put("pkey",key_subscribe_pkey);

					url = StringUtil.buildQueryUrl(properties.getProperty("courseapi")+properties.getProperty("GET_SUBSCRIBE_INFO"),params);
					break;
			}
			// Runs for every RequestType, including the cases that return a bare endpoint or an
			// empty URL.
			if (logEnabled) {
				LogUtil.debug("RequestApi", apiRequest.label + " url=" + url);
			}

		} else {
			// Requests that are not RequestType are built entirely by the superclass.
			url = super.buildUrl(request);
		}
		return url;
	}

	/**
	 * Maps each RequestType to a base property ("courseapi", or "analysisapi" for Banner) plus a
	 * path property. String concatenation turns a missing property into the text "null" instead of
	 * throwing. Unlisted types, such as SubscribeInfo, get an empty string.
	 */
	@Override
	public String getEndpoint(ApiRequest request) {
		String endpoint = "";
		if (request instanceof RequestType) {
			RequestType apiRequest = (RequestType) request;
			switch (apiRequest) {
			case Major:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("COURSE_MAJOR_INTERFACE");
				break;
			case Subject:// 获取课程列表
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("COURSE_GETUSERCOURSELIST");
				break;
			case Banner:// 广告位
				endpoint = properties.getProperty("analysisapi")
						+ properties.getProperty("COURSE_INFORMATION_INTERFACE");
				break;
			case Center:// 考试中心
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("CENTER_BY_COURSEID");
				break;
			case User_Study_State:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("USER_STUDY_TIME");
				break;
			case PrgrsAndSimulationTest:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("PRGRS_SIMULATIONTEST");
				break;
			case User_Account:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("USER_ACCOUNT");
				break;
			case My_Exam:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("MY_EXAM");
				break;
			case Get_CwareProgress:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("GET_CWARE_PROGRESS");
				break;
			case Get_AreaInfo:
				endpoint = properties.getProperty("courseapi")+properties.getProperty("GET_AREAINFO");
				break;
			case User_Load:
				endpoint = properties.getProperty("courseapi") + properties.getProperty("USER_UPLOAD_INFO");
				break;
			case Modify_UserData:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("MODIFY_USER_DATA");
				break;
				case UserData:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("USER_DATA");
				break;
				case PaperSubmitCnt:
				endpoint = properties.getProperty("courseapi")
						+ properties.getProperty("USER_PAPER_SUBMITCNT");
				break;
				case REQUEST_KEY:
					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("SPLASH_PRIVATE_KEY");//获取SPLASH私钥
				break;
				case USER_LOGIN_TIMES:
					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("USER_LOGIN_TIMES");//提交登陆次数
				break;
				case GET_USER_STUDY_INFO:

					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("GET_USER_STUDY_INFO");
				break;
				case USER_OUT_LOGIN:

					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("USER_LOGIN_OUT");
				break;
				case GET_NET_PRO:

					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("GET_NET_PRO");
				break;
				case UPLOAD_NET_STATE:

					endpoint = properties.getProperty("courseapi")
							+ properties.getProperty("UPLOAD_NET_STATE");
				break;
			default:
				break;
			}
			// Strips surrounding whitespace from the joined property values before buildUrl
			// appends parameters to the endpoint.
			endpoint = endpoint.trim();
		} else {
			// Any other ApiRequest gets the inherited endpoint, not trimmed.
			endpoint = super.getEndpoint(request);
		}
		return endpoint;
	}
}
