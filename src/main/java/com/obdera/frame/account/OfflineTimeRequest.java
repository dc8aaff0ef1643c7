/*
 * Sends a signed Volley POST carrying a user id and site code to an address built from config
 * properties, and returns the JSON reply's code, result and msg as ContentValues. getParams
 * rebuilds the form on every call with the current time. parseNetworkResponse decodes the body
 * through parseResponse, and deliverResponse hands the values to the listener.
 */
package com.obdera.frame.account;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取离线使用时间
 * 
 * 
 */
public class OfflineTimeRequest extends Request<ContentValues> {
	private Context context;

	private String tag = "GetOffLineUseTime";

	private String uid;

	private Properties properties;

	protected void deliverResult(ContentValues response) {
		if (this.listener != null) {
			this.listener.onResponse(response);
		}
	}

	private Response.Listener<ContentValues> listener;

	public OfflineTimeRequest(Context context, String uid,
			Response.ErrorListener errorListener,
			Response.Listener<ContentValues> lis) {
		super(Request.Method.POST, "", errorListener);
		this.uid = uid;
		this.context = context;
		this.listener = lis;
		this.properties = ConfigManager.getInstance().getProperties();
	}

	@Override
	public String getUrl() {
		// Volley requests this address, made of "analysisapi" followed by "OFFLINE_USE_TIME", not
		// the empty URL passed to the superclass.
		String url = properties.getProperty("analysisapi")
				+ properties.getProperty("OFFLINE_USE_TIME");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// The time is taken per call, so a retry sends a new time and a new pkey.
		String time = DateUtil.currentDateTime();
		// The signed string repeats the type "2", the version and the platformSource "1" that are
		// sent below, then adds a constant suffix.
		String keyStr = "2" + time + DeviceInfo.getVersion(context)
				+ "1YOUR_SIGN_SALT";
		String key = Md5Util.md5Utf8(keyStr);
		params.put("time", time);
		params.put("type", "2");
		params.put("platformSource", "1");
		params.put("version", DeviceInfo.getVersion(context));
		params.put("pkey", key);
		params.put("siteID", CurrentSiteCode.getSiteCode());
		params.put("uid", uid);
		return params;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		deliverResult(response);
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		// Any exception while decoding becomes a VolleyError; invalid JSON instead yields a
		// successful response with null values.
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

	private ContentValues parseResponse(String result) {
		ContentValues values = null;
		// Only null is filtered here; an empty body makes the JSONObject constructor throw and
		// leaves values null.
		if (result != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				values = new ContentValues();
				String code = json.optString("code");
				String ret = json.optString("result");
				String msg = json.optString("msg");
				values.put("code", code);
				values.put("result", ret);
				// The reply's msg field is stored under the key "message", so listeners must read
				// that name.
				values.put("message", msg);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.error(tag, e.getMessage().toString());
			}
		}
		return values;
	}

}
