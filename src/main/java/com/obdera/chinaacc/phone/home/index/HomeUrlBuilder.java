/*
 * Builds signed GET URLs for the course API. Each method reads the current time once, puts it both
 * in the parameters and in a concatenated string ending with the PERSONAL_KEY3 property, and MD5s
 * that string into pkey. It then appends the parameters to the courseapi property plus an endpoint
 * property using StringUtil.buildUrl. The signed fields and their order differ per method, so
 * changing a value or the concatenation order changes pkey. Most methods also put the
 * AppPreferences salt into the digest and send ltime unsigned.
 */
package com.obdera.chinaacc.phone.home.index;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class HomeUrlBuilder {
	
	/**
	 * The digest covers majorID, platformSource, version, time and salt. eduSubjectID is always
	 * sent empty and is outside the digest.
	 */
	public static String getScreenListUrl(Context context,String majorID) {
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";

		// Plain concatenation with no separators; for example majorID "12" with platformSource "1"
		// and version "3.0" starts the source as "1213.0".
		String pkeySource = majorID+platformSource+ version + time+ salt
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);

		params.put("eduSubjectID", "");
		params.put("majorID", majorID);
		params.put("platformSource", platformSource);
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties().getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("GET_SCREENLIST_INFO");
		url = StringUtil.buildUrl(url, params);

		return url;
	}
	
	/**
	 * Unlike the other methods, this one uses no salt and sends no ltime. The digest covers
	 * courseEduID, siftId, area, platformSource, version and time in that order.
	 */
	public static String getInforListUrl(Context context,String courseEduID, String siftId, String area) {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";

		String pkeySource =  courseEduID + siftId + area + platformSource+ version
				+ time
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);

		params.put("area", area);
		params.put("courseEduID", courseEduID);
		params.put("siftId", siftId);

		params.put("platformSource", platformSource);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties().getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("GET_INFORLIST_INTERFACE");
		url = StringUtil.buildUrl(url, params);

		return url;
	}

	
	public static String getSubscribeUrl(Context context,String eduSubjectID) {
		String time = DateUtil.formatDateTime(new Date());
		Map<String, String> params = new HashMap<String, String>();

		Random random = new Random();
		// nextLong can be negative, and this value is not in the digest, so it only varies the
		// URL.
		params.put("random", String.valueOf(random.nextLong()));
		String userID = UserSession.getUid();
		String version = DeviceInfo.getVersionName(context);
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		String platformSource = "1";
		Properties props = ConfigManager.instance().getProperties();
		// userID, appkey and random are sent but not signed; only eduSubjectID, platformSource,
		// version, time and salt feed the digest.
		String pkeySource = eduSubjectID + platformSource + version + time + salt
				+ props.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);
		params.put("appkey", DeviceInfo.getAppKey(context));
		params.put("ltime", ltime);
		params.put("eduSubjectID", eduSubjectID);
		params.put("time", time);
		params.put("platformSource", platformSource);
		params.put("userID", userID);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = props.getProperty("courseapi")
				+ props.getProperty("GET_SUBSCRIBE_INFO");
		return StringUtil.buildUrl(url, params);
	}

	/**
	 * No caller input enters the digest, only platformSource, version, time and salt.
	 */
	public static String getCityListUrl(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";

		String pkeySource = platformSource + version + time + salt
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);

		params.put("platformSource", platformSource);
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties()
				.getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("GET_CITYLIST_INTERFACE");
		url = StringUtil.buildUrl(url, params);

		return url;
	}
	
	
	public static String getCountDownUrl(Context context,String majorID) {
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";

		// version comes before platformSource here, unlike getScreenListUrl. With majorID "12" and
		// version "3.0" the source starts "123.01", not "1213.0".
		String pkeySource = majorID + version + platformSource+ time + salt
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);

		params.put("majorID", majorID);
		params.put("platformSource", platformSource);
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties().getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("GET_COUNTDOWNMESSAGE_INFO");
		url = StringUtil.buildUrl(url, params);

		return url;
	}
	
	
	
	public static String getCountDownUrlByUser(Context context,String majorID) {
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";
		String userID = "";
		// A guest session is signed and sent as userID "-1", the same mapping TopInfoStore uses.
		if("".equals(UserSession.getUid())){
			userID = "-1";
		}else{
			userID = UserSession.getUid();
		}
		// userID leads the digest, so the guest value "-1" is part of the signature too.
		String pkeySource = userID + majorID + version + platformSource+ time + salt
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);
		params.put("appkey", DeviceInfo.getAppKey(context));
		params.put("ltime", ltime);
		params.put("majorID", majorID);
		params.put("platformSource", platformSource);
		params.put("time", time);
		params.put("userID", userID);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties().getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("Get_CountDown_INTERFACE");
		url = StringUtil.buildUrl(url, params);

		return url;
	}
	//GET_HEADROOT_MESSAGE
	
	public static String getHeadRootUrl(Context context) {
		// appkey is read once and used both in the digest and as a parameter, so the two always
		// agree.
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLastTime();
		String salt = AppPreferences.getInstance().getSalt();
		
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(context);
		String platformSource = "1";
		
		String appkey = DeviceInfo.getAppKey(context);

		String pkeySource = appkey + platformSource+ version + time + salt
				+ ConfigManager.instance().getProperties()
						.getProperty("PERSONAL_KEY3");
		String pkey = Md5Util.md5Utf8(pkeySource);
		params.put("appkey", appkey);
		params.put("platformSource", platformSource);
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.instance().getProperties().getProperty("courseapi")
				+ ConfigManager.instance().getProperties()
						.getProperty("GET_HEADROOT_MESSAGE");
		url = StringUtil.buildUrl(url, params);

		return url;
	}

		
	

}
