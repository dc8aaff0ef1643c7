/*
 * A Volley GET request that fetches JSON for one courseware from the endpoint configured as
 * "COURSE_DOWNLOAD_URL". The URL is not fixed at construction. Each time Volley asks for it,
 * getUrl rebuilds it with a fresh time, a random value and an MD5 "pkey" over uid, cwareId, "1",
 * version, time and the two stored keys. The body is decoded with the response charset, parsed
 * into a JSONObject and handed to the listener on delivery.
 */
package com.obdera.chinaacc.phone.course.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class CourseDownloadRequest extends Request<JSONObject> {
	private String mVersion;
	private String mCwareId;
	private Response.Listener<JSONObject> mListener;

	@Override
	protected void deliverResponse(JSONObject response) {
		deliverResult(response);
	}

	public CourseDownloadRequest(String version, String cwareId,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// The empty URL given to the base class is not what gets requested, because getUrl is
		// overridden and builds the real one.
		super(Method.GET, "", errorListener);
		mCwareId = cwareId;
		mVersion = version;
		mListener = listener;
	}

	@Override
	public String getUrl() {
		Properties prop = ConfigManager.getInstance().getProperties();
		String url = prop.getProperty("courseapi")
				+ prop.getProperty("COURSE_DOWNLOAD_URL");
		url = StringUtil.buildUrl(url, buildParams());
		return url;
	}

	private Map<String, String> buildParams() {
		String uid = UserSession.getUid();
		String time = DateUtil.formatDateTime(new Date());
		String key = uid + mCwareId + "1" + mVersion + time
				+ AppPreferences.getInstance().getPersonalKey()
				+ AppPreferences.getInstance().getPrivateKey();
		String pkey = Md5Util.md5Utf8(key);
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", time);
		params.put("userID", uid);
		params.put("cwID", mCwareId);
		params.put("pkey", pkey);
		params.put("version", mVersion);
		params.put("ltime",  AppPreferences.getInstance().getLtime());
		params.put("platformSource", "1");
		params.put("random", String.valueOf(new Random().nextLong()));
		return params;
	}

	protected void deliverResult(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> retResult;
		try {
			JSONObject result = null;
			if (response != null) {
				String body = new String(response.data, HttpHeaderParser
						.parseCharset(response.headers));
				// Malformed JSON does not fail the request: parseJson returns null, and a success
				// carrying a null result is delivered to the listener.
				result = parseJson(body);
			}
			retResult = Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Only exceptions outside parseJson, such as one thrown while decoding the body,
			// become an error for the error listener.
			retResult = Response.error(new VolleyError(e));
		}
		return retResult;
	}

	private JSONObject parseJson(String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}
