/*
 * Sends a Volley POST to a fixed address asking to change the device id (mid) bound to a user id,
 * then reads the XML reply. getParams builds a signed form from the fields set in the constructor.
 * parseNetworkResponse decodes the body, and parseResponse pulls the text of the code and msg
 * elements into ContentValues. deliverResponse passes the result to the listener.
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
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 机器更换请求
 * 
 * 
 */
public class MidChangeRequest extends Request<ContentValues> {
	private Context context;

	private String url = "http://portal.learning.example/interface/changeMid.php";

	private String uid;

	private String appName;

	private String mid;

	private Response.Listener<ContentValues> listener;

	public MidChangeRequest(Context context, String uid, String mid,
			Response.ErrorListener errorListener,
			Response.Listener<ContentValues> listener) {
		super(Request.Method.POST, "", errorListener);
		this.context = context;
		this.uid = uid;
		this.mid = mid;
		// The app name is read once, at construction, and is part of the signature below.
		this.appName = BaseApplication.defaultAccount;
		this.listener = listener;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		// Any exception while decoding becomes a VolleyError; a body that fails XML parsing still
		// succeeds, with null or partly filled values.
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
			res = Response.error(new VolleyError(e));
		}
		return res;
	}

	protected void deliverResult(ContentValues response) {
		if (this.listener != null) {
			this.listener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// The hash covers uid, mid and appName, followed by a constant suffix. Its inputs are
		// fixed fields, so each call yields the same signature even though the map is rebuilt.
		String pkey = Md5Util.md5Utf8(uid + mid + appName
				+ "androidYOUR_SIGN_SALT");
		params.put("memberlevel", "android");
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("ssouid", uid);
		params.put("mid", mid);
		params.put("appname", appName);
		params.put("version", DeviceInfo.getVersion(context));
		params.put("pkey", pkey);
		return params;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		deliverResult(response);
	}

	private ContentValues parseResponse(String result) {
		ContentValues values = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			if (result != null) {
				// getBytes uses the platform default charset, which on Android is UTF-8, matching
				// the encoding given to the parser.
				parser.setInput(
						new ByteArrayInputStream(result.getBytes()),
						"utf-8");
				int event = parser.getEventType();// 得到事件类型

				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:// 开始文档事件
						// START_DOCUMENT is the parser's first event, so values exists before any
						// tag is handled.
						values = new ContentValues();
						break;
					case XmlPullParser.START_TAG:
						// Matching is by element name anywhere in the document; a repeated element
						// overwrites the earlier text, and nextText leaves the parser on the end
						// tag, so the next call moves past it.
						if (parser.getName().equals("code"))
							values.put("code", parser.nextText());
						else if (parser.getName().equals("msg"))
							values.put("msg", parser.nextText());
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = parser.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}

}
