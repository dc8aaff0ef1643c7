/*
 * Volley POST request that registers an account. It builds form parameters from the user fields,
 * config properties and device info, and signs them with an MD5 key. The XML reply is parsed into
 * ContentValues holding code, uid and sid. When the code is "0", a token upload for the returned
 * uid is started before the result is delivered to the listener. The properties are read from
 * ConfigManager once, in the constructor, and supply the URL, domain and personal key.
 */
package com.obdera.frame.account;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.analysis.TokenUploader;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class RegisterRequest2 extends Request {

	private String username;
	private String bindFlag;
	private String password;
	private String realName;
	private String mobile;

	private Context context;
	private Properties properties;
	private Response.Listener<ContentValues> listener;

	public RegisterRequest2(Context context, String username, String password, String realName, String mobile, Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
		super(Method.POST, "", errorListener);
		this.context = context;
		this.username = username;
		this.password = password;
		this.realName = realName;
		this.mobile = mobile;
		// The bind flag is fixed at "1" and is sent as the "bind" parameter.
		bindFlag = "1";
		properties = ConfigManager.getInstance().getProperties();
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(Object response) {
		notifyResult((ContentValues) response);
	}

	protected void notifyResult(ContentValues cv) {
		if (listener != null) {
			listener.onResponse(cv);
		}
	}

	@Override
	public String getUrl() {
		// The URL is the "courseapi" property followed directly by the "USER_REGISTER" property.
		return properties.getProperty("courseapi") + properties.getProperty("USER_REGISTER");
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();
		String domain = properties.getProperty("domain");
		String personalKey = properties.getProperty("PERSONAL_KEY1");
		// The signature covers the trimmed username, domain, raw password, the literal "android"
		// and PERSONAL_KEY1. The username is trimmed here as well as in the "username" parameter,
		// so both carry the same text. The password is not trimmed in either place.
		String md5Key = Md5Util.md5Utf8(username.trim() + domain + password + "android" + personalKey);
		map.put("mid", DeviceInfo.getDeviceId(context));
		map.put("username", username.trim());
		map.put("passwd", password);
		map.put("realname", realName.trim());
		map.put("mobile", mobile);
		map.put("bind", bindFlag);
		map.put("pkey", md5Key);
		map.put("domain", domain);
		// A new random value is drawn each time the parameters are built.
		map.put("random", String.valueOf(new Random().nextLong()));
		map.put("memberlevel", "android");
		map.put("memberkey", "YOUR_MEMBER_KEY");
		map.put("appKey", DeviceInfo.getAppKey(context));
		map.put("version", DeviceInfo.getVersionName(context));
		map.put("level", DeviceInfo.getLevel(context));
		return map;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		Response<ContentValues> result = null;
		try {
			if (response != null) {
				ContentValues cv = parseXml(new ByteArrayInputStream(response.data));
				if (cv.getAsString("code").equals("0")) {
					// Volley calls parseNetworkResponse on a network worker thread, so the upload
					// starts there, before the response reaches the listener.
					new TokenUploader(context).upload(cv.getAsString("uid"));
				}
				if (cv != null) {
					result = Response.success(cv, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					result = Response.error(new VolleyError());
				}
			}
		} catch (Exception e) {
			result = Response.error(new VolleyError(e));
		}
		return result;
	}

	/**
	 * Reads the reply as UTF-8 whatever the headers say. Tags are matched case-insensitively:
	 * <code> is stored as "code", <ssouid> as "uid" and <sid> as "sid", and all other tags are
	 * skipped. A repeated tag overwrites the earlier value. For example,
	 * <r><code>0</code><ssouid>42</ssouid></r> gives code=0 and uid=42.
	 */
	private ContentValues parseXml(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		ContentValues cv = null;

		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created only at START_DOCUMENT. If setting the input fails first,
					// the method returns null.
					cv = new ContentValues();
					break;

				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("code")) {
						cv.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						cv.put("uid", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sid")) {
						cv.put("sid", parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				// nextText() leaves the parser on the closing tag, so next() steps past it to the
				// following event.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// A parse error stops the loop, and the values gathered so far are still returned.
			e.printStackTrace();
		}
		return cv;
	}
}
