/*
 * Checks whether a username already exists by sending a GET request whose query string carries the
 * command, the trimmed name, a timestamp and an MD5 signature. The XML reply is parsed into
 * ContentValues, but only its code element is passed on to the listener. Volley drives the flow:
 * getUrl builds the URL through buildParams, parseNetworkResponse reads the body, and
 * deliverResponse hands the code to the listener.
 */
package com.obdera.frame.account;

import android.content.ContentValues;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户是否存在
 * 
 * 
 */
public class UserExistRequest extends Request<String> {

	private String username;

	protected void deliverResult(String response) {
		if (this.listener != null) {
			this.listener.onResponse(response);
		}
	}

	private Response.Listener<String> listener;

	public UserExistRequest(String username,
			Response.ErrorListener errorListener,
			Response.Listener<String> listener) {
		// The URL is empty here and built later in getUrl, so the timestamp reflects when Volley
		// asks for it.
		super(Request.Method.GET, "", errorListener);
		this.username = username;
		this.listener = listener;
	}

	@Override
	public String getUrl() {
		// buildParams runs on every call, so two calls made in different seconds can yield
		// different time and pkey values.
		String url = StringUtil.appendParams(
				"http://portal.learning.example/api/index.php", buildParams());
		return url;
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The same formatted string goes into the digest and into the time field, so both always
		// agree for a single build.
		String time = DateUtil.formatDateTime(new Date());
		String site = "ucChkExist";
		String name = username.trim();
		// The digest covers a fixed prefix, then time, the command name and the trimmed username,
		// in that order.
		String pkey = Md5Util.md5Utf8("YOUR_API_SECRET" + time + site + name);

		params.put("cmd", "ucChkExist");
		params.put("username", name);
		params.put("pkey", pkey);
		params.put("time", time);
		return params;
	}

	@Override
	protected void deliverResponse(String response) {
		deliverResult(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> res = null;
		// A null response returns null.
		if (response != null) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						response.data);
				ContentValues values = parseXml(bis);
				if (values != null) {
					// If the reply has no code element this is null, and it is still delivered as
					// a success.
					String code = (String) values.get("code");
					res = Response.success(code,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					res = Response.error(new VolleyError());
				}
			} catch (Exception e) {
				res = Response.error(new VolleyError(e));
			}

		}
		return res;
	}

	/**
	 * Picks out code, msg, count and domainlist, matching tag names case-insensitively. Exceptions
	 * are printed and the values read so far are returned.
	 */
	private ContentValues parseXml(InputStream xml) {
		ContentValues values = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(xml, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					values = new ContentValues();
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equalsIgnoreCase("code")) {
						values.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						values.put("msg", parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("count")) {
						values.put("count", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("domainlist")) {
						values.put("domainlist", parser.nextText());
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
