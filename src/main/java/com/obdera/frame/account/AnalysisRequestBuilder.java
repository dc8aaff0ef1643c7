/*
 * Builds signed request URLs and form parameter maps for a set of RequestType calls. buildUrl and
 * buildParams each switch on the request type, read its payload from requestData, and collect
 * device and app values into a map. Each map gets a pkey: an MD5 hash over a type-specific
 * concatenation of those values plus a fixed key. The map is then either appended to the URL as a
 * query string or returned for the caller to send. getEndpoint supplies the base address for each
 * type, partly from fixed strings and partly from the Properties loaded at construction.
 * appendEncodedParams is an alternative that packs all parameters into one DES-encrypted, Base64
 * value.
 */
package com.obdera.frame.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obdera.frame.config.RequestType;
import com.obdera.frame.crypto.Base64Encoder;
import com.obdera.frame.crypto.DesCipher;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.model.BaseRecord;
import com.obdera.frame.model.ExtendedRecord;
import com.obdera.frame.model.StringPair;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class AnalysisRequestBuilder {

	protected Context context;
	/**
	 * Loaded once from ConfigManager in the constructor; it supplies domain, the MEMBER_API base,
	 * and the login and register paths.
	 */
	protected Properties properties;

	public AnalysisRequestBuilder(Context context) {
		this.context = context;
		properties = ConfigManager.getInstance().getProperties();
	}

	/**
	 * Returns the full GET URL for a RequestType, or an empty string for any other ApiRequest.
	 * REQUEST_PHONE and REQUEST_CHECKSIGN get only their bare endpoint, because their values go
	 * through buildParams. Every map starts with a random long, so two otherwise identical calls
	 * yield different URLs.
	 */
	@SuppressWarnings("unused")
	public String buildUrl(ApiRequest apiRequest) {
		if (apiRequest instanceof RequestType) {
			RequestType type = (RequestType) apiRequest;
			Map<String, String> map = new HashMap<String, String>();
			map.put("random", String.valueOf(new Random().nextLong()));
			// The time is captured once so the same formatted string goes into both the time
			// parameter and the pkey hash, letting the receiver recompute the hash from the sent
			// values.
			String time = DateUtil.formatDate(new Date());
			Object obj = null;
			if (type.requestData != null)
				obj = type.requestData.getData();

			String url = "";
			switch (type) {
			case REQUEST_FEEDBACK:
				String content = "";
				String email = "";
				// A payload of any other type leaves content and email empty instead of failing.
				if (obj != null && obj instanceof StringPair) {
					StringPair sp = (StringPair) obj;
					content = sp.key;
					email = sp.value;
				}
				map.put("time", time);
				map.put("pkey", Md5Util.md5Utf8(time + "YOUR_SECRET_KEY"));
				map.put("deviceid", DeviceInfo.getDeviceId(context));
				map.put("appkey", DeviceInfo.getAppKey(context));
				map.put("version", DeviceInfo.getVersionName(context));
				map.put("content", content);
				map.put("email", email);
				url = appendParams(getEndpoint(apiRequest), map);
				break;

			case REQUEST_LOGIN:
				String username = "";
				String password = "";
				if (obj != null && obj instanceof BaseRecord) {
					BaseRecord record = (BaseRecord) obj;
					username = record.key;
					password = record.value;
				}

				String domain = properties.getProperty("domain");
				// The hash input is username, domain, password, the literal android, then the key.
				// For example, user a, domain d and password p give adpandroid followed by the
				// key. The same literal android is also sent as memberlevel.
				String pkey = Md5Util.md5Utf8(username + domain + password + "android" + "YOUR_SECRET_KEY");
				map.put("mid", DeviceInfo.getDeviceId(context));
				map.put("username", username);
				map.put("passwd", password);
				map.put("pkey", pkey);
				map.put("domain", domain);
				map.put("memberlevel", "android");
				map.put("memberkey", "YOUR_MEMBER_KEY");
				url = appendParams(getEndpoint(apiRequest), map);
				break;

			case REQUEST_RESGITER:
				String mobile = "";
				String realName = "";
				username = "";
				password = "";
				if (obj != null && obj instanceof ExtendedRecord) {
					ExtendedRecord record = (ExtendedRecord) obj;
					username = record.key;
					password = record.value;
					realName = record.label;
					mobile = record.note;
				}
				domain = properties.getProperty("domain");
				// Unlike login, the username is trimmed in both the hash and the sent value, so
				// the two match. The password is used untrimmed in both.
				String md5Key = Md5Util.md5Utf8(username.trim() + domain + password + "android" + "YOUR_SECRET_KEY");
				map.put("mid", DeviceInfo.getDeviceId(context));
				map.put("username", username.trim());
				map.put("passwd", password);
				map.put("realname", realName.trim());
				map.put("mobile", mobile);
				map.put("pkey", md5Key);
				map.put("domain", domain);
				map.put("memberlevel", "android");
				map.put("memberkey", "YOUR_MEMBER_KEY");
				map.put("appKey", DeviceInfo.getAppKey(context));
				map.put("level", DeviceInfo.getLevel(context));
				url = appendParams(getEndpoint(apiRequest), map);
				break;

			case REQUEST_PHONE:
				url = getEndpoint(apiRequest);
				break;

			case REQUEST_CHECKSIGN:
				url = getEndpoint(apiRequest);
				break;
			case REQUEST_TOKEN:
				// TOKEN, MEMBERLEVEL, USEITME and CHECKNAME read a single string through
				// requestData.getValue() rather than a typed object from getData().
				String userid = type.requestData.getValue();
				String appkey = DeviceInfo.getAppKey(context);
				String versionCode = DeviceInfo.getVersionCode(context);
				map.put("time", time);
				map.put("pkey", Md5Util.md5Utf8(time + "YOUR_SECRET_KEY"));
				map.put("platform", "1");
				map.put("appkey", appkey);
				map.put("userid", userid);
				// The token joins appkey and versionCode with an underscore; for example, appkey
				// abc and version code 5 give abc_5.
				map.put("token", appkey + "_" + versionCode);
				url = appendParams(getEndpoint(apiRequest), map);
				break;
			case REQUEST_MEMBERLEVEL:
				String memberlevel = type.requestData.getValue();
				map.put("time", time);
				String deviceid = DeviceInfo.getDeviceId(context);
				appkey = DeviceInfo.getAppKey(context);
				map.put("appkey", appkey);
				map.put("deviceid", deviceid);
				map.put("memberLevel", memberlevel);

				// The hash covers appkey, memberlevel, deviceid and time in that order. Changing
				// any of these sent values without recomputing pkey leaves the hash out of step
				// with them.
				map.put("pkey", Md5Util.md5Utf8(appkey + memberlevel + deviceid + time + "YOUR_SECRET_KEY"));
				url = appendParams(getEndpoint(apiRequest), map);
				break;
			case REQUEST_USEITME:
				map.put("time", time);
				map.put("pkey", Md5Util.md5Utf8(time + "YOUR_SECRET_KEY"));
				map.put("deviceid", DeviceInfo.getDeviceId(context));
				map.put("appkey", DeviceInfo.getAppKey(context));
				map.put("totaltime", type.requestData.getValue());
				url = appendParams(getEndpoint(apiRequest), map);
				break;
			case REQUEST_CHECKNAME:
				String name = type.requestData.getValue();
				// This signature uses a different layout from the others: its own key comes first,
				// and the command name ucChkExist sits between time and name.
				String md5 = Md5Util.md5Utf8("YOUR_CHECK_NAME_KEY" + time + "ucChkExist" + name);
				map.put("cmd", "ucChkExist");
				map.put("username", name);
				map.put("pkey", md5);
				map.put("time", time);
				url = appendParams(getEndpoint(apiRequest), map);
				break;
			case REQUEST_RECOMMEND:
				String mkey = "YOUR_APP_KEY";
				try {
					// APPKEY from the manifest meta-data replaces the default mkey. If the package
					// lookup throws, the default is kept and used in both the hash and the appKey
					// parameter.
					ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					mkey = appInfo.metaData.getString("APPKEY");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// This case formats time with formatDateTime instead of formatDate, and that same
				// string is both hashed and sent.
				String timemethod = DateUtil.formatDateTime(new Date());
				md5 = Md5Util.md5Utf8(timemethod + mkey + "YOUR_SECRET_KEY");
				map.put("pkey", md5);
				map.put("time", timemethod);
				map.put("appKey", mkey);
				map.put("preTime", "");
				url = appendParams(getEndpoint(apiRequest), map);
				break;
			}
			return url;
		}
		return "";
	}

	/**
	 * Builds parameter maps for the two types whose buildUrl result is only the endpoint; every
	 * other type returns an empty map.
	 */
	public Map<String, String> buildParams(RequestType apiRequest) {
		Map<String, String> params = new HashMap<String, String>();
		String appKey = DeviceInfo.getAppKey(context);
		String time = DateUtil.formatDate(new Date());

		switch (apiRequest) {
		case REQUEST_PHONE:
			String phoneInfo = apiRequest.requestData.getValue();
			params.put("time", time);
			params.put("pkey", Md5Util.md5Utf8(time + "YOUR_SECRET_KEY"));
			params.put("appkey", appKey);
			params.put("content", phoneInfo);
			break;
		case REQUEST_CHECKSIGN:
			// The sign from AppInfo.buildSign is sent in clear and also hashed into pkey.
			String sign = AppInfo.buildSign(context);
			// pkey = appkey + sign + timer + secretkey
			String pkey = Md5Util.md5Utf8(appKey + sign + time + "YOUR_SECRET_KEY");
			params.put("time", time);
			params.put("pkey", pkey);
			params.put("sign", sign);
			params.put("appkey", appKey);
			break;
		}

		return params;
	}

	/**
	 * Maps each RequestType to its base address, and any other ApiRequest yields an empty string.
	 * Login and register concatenate MEMBER_API with a path property, so an absent property puts
	 * the text null into the URL.
	 */
	public String getEndpoint(ApiRequest apiRequest) {
		String url = "";
		if (apiRequest instanceof RequestType) {
			RequestType requestType = (RequestType) apiRequest;
			switch (requestType) {
			case REQUEST_FEEDBACK:
				url = "http://service.example/analysisApi/uploadFeedback.shtm";
				break;
			case REQUEST_LOGIN:
				url = properties.getProperty("MEMBER_API") + properties.getProperty("USER_LOGIN");
				break;
			case REQUEST_RESGITER:
				url = properties.getProperty("MEMBER_API") + properties.getProperty("USER_REGISTER");
				break;
			case REQUEST_PHONE:
				url = "http://service.example/analysisApi/batchUploadBaseInfo.shtm";
				break;
			case REQUEST_CHECKSIGN:
				url = "http://service.example/analysisApi/checkSign.shtm";
				break;
			case REQUEST_TOKEN:
				url = "http://service.example/analysisApi/uploadToken.shtm";
				break;
			case REQUEST_MEMBERLEVEL:
				url = "http://service.example/analysisApi/updateAppMemberLevel.shtm";
				break;
			case REQUEST_USEITME:
				url = "http://service.example/analysisApi/uploadUseTime.shtm";
				break;
			case REQUEST_CHECKNAME:
				url = "http://accounts.example/api/index.php";
				break;
			case REQUEST_RECOMMEND:
				url = "http://service.example/analysisApi/getReccommendList.shtm";
				break;
			}
		}
		return url;
	}

	// 追加url参数
	public static String appendParams(String url, Map<String, String> params) {
		// A null url or null params returns url unchanged. Otherwise each entry is added through
		// Uri.Builder, which percent-encodes keys and values, so callers pass raw text. Because
		// the map is a HashMap, the order of parameters in the result is not fixed.
		if (url != null && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Iterator<Entry<String, String>> entries = params.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.toString();
		}
		return url;
	}

	/**
	 * 追加加密后的Url参数
	 */
	public static String appendEncodedParams(String endpoint, Map<String, String> params) {
		if (endpoint != null && params != null) {
			try {
				// The parameters become a JSON object whose bytes are DES-encrypted and
				// Base64-encoded. Plus, slash and equals are then swapped for dot, dash and
				// underscore, so the value needs no further URL escaping.
				String des = Base64Encoder.encode(new DesCipher().encrypt(new JSONObject(params).toString().getBytes()));
				endpoint += "?paramValue=" + des.replace("+", ".").replace("/", "-").replace("=", "_");
				return endpoint;
			} catch (final Exception e) {
				// On any failure the error is logged and the endpoint is returned with no
				// parameters attached.
				LogUtil.error("getRequestUrlWithEncode", e.toString());
			}
		}
		return endpoint;
	}
}
