/*
 * Registers a new account with a POST request whose endpoint and signing inputs come from the
 * properties held by ConfigManager, then turns the XML reply into ContentValues. Volley calls
 * getUrl and getParams to build the request, parseNetworkResponse to read the body, and
 * deliverResponse to pass the result to the listener given at construction. The form carries a
 * pkey field, an MD5 digest over the trimmed username, the domain property, the password, the
 * literal "android", a key property and flag. When the reply's code is "0", the returned uid is
 * given to TokenUploader before the result is delivered.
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
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenUploader;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * 注册
 *
 */
public class RegisterRequest extends Request<ContentValues> {
	private Context context;

	private String bind;

	private String username;

	private String password;

	private String realName;

	private String mobile;

	private Properties properties;

	private String platformSource;

	/**
	 * Sent both inside the pkey digest and as the flag field. No shown code reassigns it, so the
	 * two always carry the same value.
	 */
	private String flag = "1";

	/**
	 * A null listener means the parsed result is dropped without any notice.
	 */
	protected void deliverResult(ContentValues response) {
		if (this.listener != null) {
			this.listener.onResponse(response);
		}
	}

	private Response.Listener<ContentValues> listener;

	public RegisterRequest(Context context, String bind, String username,
			String password, String realName, String mobile,
			String platformSource, Response.ErrorListener errorListener,
			Response.Listener<ContentValues> listener) {
		// The URL passed here is empty because getUrl is overridden to build it from properties
		// whenever Volley asks for it.
		super(Request.Method.POST, "", errorListener);
		this.context = context;
		this.username = username;
		this.password = password;
		this.realName = realName;
		this.mobile = mobile;
		this.platformSource = platformSource;
		this.bind = bind;
		// Read once here. getUrl and getParams both dereference this, so ConfigManager must
		// already have loaded its properties.
		this.properties = ConfigManager.getInstance().getProperties();
		this.listener = listener;
	}

	@Override
	public String getUrl() {
		// Plain concatenation: a missing property is joined in as the text "null" rather than
		// failing.
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("USER_REGISTER");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		String domain = properties.getProperty("domain");
		String pubkey = properties.getProperty("PERSONAL_KEY3");
		// The order of the concatenated parts is fixed. The username is trimmed, as it is in the
		// sent field, but the password is used as given.
		String pkey = Md5Util.md5Utf8(username.trim() + domain + password
				+ "android" + pubkey + flag);
		params.put("mid", DeviceInfo.getMid(context));
		params.put("username", username.trim());
		params.put("domain", BaseApplication.emailDomain);
		params.put("passwd", password);
		params.put("memberlevel", "android");
		params.put("realname", realName.trim());
		params.put("mobile", mobile);
		params.put("bind", bind);
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("appKey", DeviceInfo.getAppKey(context));
		params.put("flag", flag);
		params.put("platformSource", platformSource);
		params.put("version", DeviceInfo.getVersion(context));
		params.put("level", DeviceInfo.getLevel(context));
		params.put("pkey", pkey);
		return params;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		deliverResult(response);
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		Response<ContentValues> res = null;
		try {
			// With a null response nothing is built and null is returned.
			if (response != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						response.data);
				ContentValues values = parseXml(bis);
				// A code of "0" uploads the uid, which parseXml takes from the ssouid element.
				if (values.getAsString("code").equals("0")) {
					new TokenUploader(context).upload(values
							.getAsString("uid"));
				}
				if (values != null) {
					res = Response.success(values,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					res = Response.error(new VolleyError());
				}
			}
		} catch (Exception e) {
			// Any exception thrown while parsing or uploading is wrapped in a VolleyError for the
			// error listener.
			res = Response.error(new VolleyError(e));
		}
		return res;
	}

	/**
	 * Collects code, ssouid stored under the key uid, and sid, matching tag names
	 * case-insensitively. For example, <r><code>0</code><ssouid>42</ssouid></r> gives {code=0,
	 * uid=42}. Parse exceptions are printed and swallowed, so a partial map is returned. If the
	 * map was never created, null is returned.
	 */
	private ContentValues parseXml(InputStream xml) {
		ContentValues values = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(xml, "UTF-8");
			LogUtil.debug("request", parser.toString());
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so the map exists before any
					// START_TAG is handled.
					values = new ContentValues();
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equalsIgnoreCase("code")) {
						// nextText reads the element's text and leaves the parser on its END_TAG,
						// which the next loop pass steps past.
						values.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						values.put("uid", parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("sid")) {
						values.put("sid", parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return values;
	}

}
