/*
 * Sends a Volley POST that logs a user in and turns the JSON reply into ContentValues for the
 * listener. The constructor encodes the password, loads the config properties and builds the
 * signed parameter map once. getUrl and getParams then hand Volley that fixed address and map. On
 * Volley's worker thread, parseNetworkResponse decodes the body with parseResponse, which also
 * saves the sid and, on code "0", records the login, uploads the token and stores the uid.
 * deliverResponse passes the values to the listener.
 */
package com.obdera.frame.account;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenUploader;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.tracking.TrackingAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * 
 * 
 */
public class LoginRequest extends Request<ContentValues> {
	public static boolean loggingIn = false;
	private String tag = "LoginRequest";

	private Context context;

	private String username;

	private String password;

	private String appName;

	private Properties properties;

	/**
	 * Signed when the request is made, on the main thread, where the token replies save the token and its longtime:
	 * Volley asks for the params on its own thread, where a token saved meanwhile paired one token's signature with
	 * another's longtime (the server's "bad signature").
	 */
	private Map<String, String> params;

	/**
	 * Forwards to the listener given at construction; with a null listener the parsed values are
	 * silently dropped.
	 */
	protected void deliverResult(ContentValues response) {
		if (this.listener != null) {
			this.listener.onResponse(response);
		}
	}

	private Response.Listener<ContentValues> listener;

	public LoginRequest(Context ctx, String username, String password,
			Response.ErrorListener errorListener,
			Response.Listener<ContentValues> listener) {
		super(Request.Method.POST, "", errorListener);
		this.context = ctx;
		this.username = username;
		// Only the encoded form is kept, so both the passwd parameter and the pkey hash use it,
		// never the raw text.
		this.password = RequestCodec.encodePassword(password);
		this.appName = BaseApplication.defaultAccount;
		this.listener = listener;
		this.properties = ConfigManager.getInstance().getProperties();
		this.params = buildParams();
	}

	@Override
	public String getUrl() {
		// Volley reads the address through this method, so the empty URL passed to the superclass
		// is never requested; the address is the "courseapi" property followed by "USER_LOGIN".
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("USER_LOGIN");
		LogUtil.debug(tag, url);
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The same map is returned on every call, so a retry resends the same random value and
		// signature.
		return params;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		deliverResult(response);
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		// Any exception while decoding or parsing becomes a VolleyError for the error listener; an
		// empty or non-JSON body is still a success and delivers null.
		Response<ContentValues> res = null;
		try {
			ContentValues cv = null;
			if (response != null) {
				String body = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				cv = parseResponse(body);
			}
			res = Response.success(cv,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			LogUtil.error(tag, e.toString());
			res = Response.error(new VolleyError(e));
		}
		return res;
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The hash covers username, domain, encoded password, "android", PERSONAL_KEY1 and the
		// stored token, concatenated in that order; ltime is read from the same store a line
		// later, so both come from one moment.
		String pkey = Md5Util.md5Utf8(username
				+ properties.getProperty("domain") + password + "android"
				+ properties.getProperty("PERSONAL_KEY1")
				+ UserPrefs.getInstance().getToken());
		params.put("ltime", UserPrefs.getInstance().getLongTime());
		params.put("appname", appName);
		params.put("domain", properties.getProperty("domain"));
		params.put("memberlevel", "android");
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("mid", DeviceInfo.getMid(context));
		params.put("mname", DeviceInfo.getMname(context));
		params.put("midtype", UserPrefs.getInstance().getMidType());
		params.put("newVersion", "1");
		params.put("passwd", password);
		params.put("pkey", pkey);
		params.put("username", username);
		params.put("version", DeviceInfo.getVersion(context));
		params.put("appkey", DeviceInfo.getAppKey(context));
		// nextLong may be negative, so this value can begin with a minus sign.
		params.put("random", String.valueOf(new Random().nextLong()));
		// 只记录参数名，不记录密码和签名
		LogUtil.debug(tag, String.valueOf(params.keySet()));
		return params;
	}

	private ContentValues parseResponse(String result) {
		LogUtil.info(tag, result);
		ContentValues values = null;
		if (StringUtil.isNotEmpty(result)) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				values = new ContentValues();
				// optString returns "" for a missing key, so a reply without code matches neither
				// branch below.
				String code = json.optString("code");
				String uid = json.optString("ssouid");
				values.put("code", code);
				values.put("uid", uid);
				values.put("username", json.optString("username"));
				String sid = json.optString("sid");
				values.put("sid", sid);
				// The sid is saved for every reply that parses, including failed logins, where it
				// may be empty.
				UserPrefs.getInstance().putString("sid", sid);
				values.put("fullName", json.optString("fullname"));
				values.put("imgurl", json.optString("iconUrl"));
				values.put("schoolID", json.optString("schoolID"));
				values.put("notify", json.optString("notify"));
				values.put("mobilePhone", json.optString("mobilePhone"));
				values.put("email", json.optString("email"));
				// The raw body is kept too, so listeners can read fields not copied above.
				values.put("result", result);
				if (code.equals("0")) {
					// The tracking call is wrapped on its own, so a failure there does not stop
					// the token upload or the uid from being saved.
					try {
						Log.d("test", "collectLoginInfo=" + uid);
						TrackingAgent.loginUser(uid,
								json.optString("username"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					new TokenUploader(context).upload(uid);
					AppPreferences.setUid(uid);
				} else if ("-12".equals(code)) {
					try {
						Log.d("test", "preventUserLogin=" + uid);
						TrackingAgent.preventUserLogin(uid,
								json.optString("username"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.error(tag, e.toString());
			}
		}
		return values;
	}

}
