/*
 * Volley POST request that sends one log entry, given as type and content, as form parameters,
 * together with device id, version name, app key and a timestamp. The request is signed with an
 * MD5 value built over several of those fields. The reply body is decoded as a String and passed
 * to the listener through deliverResponse.
 */
package com.obdera.frame.account;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class LogUploadRequest extends Request {
	private String type;
	private String content;
	private Context context;
	private Response.Listener<String> listener;

	@Override
	protected void deliverResponse(Object response) {
		// The cast holds because parseNetworkResponse produces String results.
		notifyResult((String) response);
	}

	public LogUploadRequest(Context context, final String type, final String content, final Response.ErrorListener errorListener, final Response.Listener<String> listener) {
		// An empty URL is passed here because getUrl() supplies the real address.
		super(Method.POST, "", errorListener);
		this.type = type;
		this.content = content;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> result;
		try {
			// The charset comes from the Content-Type header; Volley's parseCharset falls back to
			// ISO-8859-1 when the header names none.
			String parsed = response != null ? new String(response.data, HttpHeaderParser.parseCharset(response.headers)) : "";
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// An unsupported charset or any other decoding failure becomes an error response, so
			// the error listener is called instead of the listener.
			result = Response.error(new VolleyError(e));
		}
		return result;
	}

	protected void notifyResult(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		return "http://service.example/analysisApi/log/insertLog.shtm";
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The time is read once because the same string has to appear both in the signature and in
		// the "time" parameter.
		String time = DateUtil.nowDateTime();

		Map<String, String> params = new HashMap<String, String>();
		String deviceid = DeviceInfo.getDeviceId(context);// 设备id
		String versionname = DeviceInfo.getVersionName(context);// 应用版本号
		String appkey = DeviceInfo.getAppKey(context);// 应用appkey
		String secretkey = "YOUR_SECRET_KEY";
		// pkey is the MD5 of deviceid, appkey, type, time and the secret key, concatenated in that
		// order with no separators. Changing the order or any of these parts changes the value.
		params.put("pkey", Md5Util.md5Utf8(deviceid + appkey + type + time + secretkey));
		params.put("deviceid", deviceid);
		params.put("versionname", versionname);
		params.put("appkey", appkey);
		params.put("content", content);
		params.put("type", type);
		params.put("time", time);
		return params;
	}
}
