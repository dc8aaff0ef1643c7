/*
 * Volley GET request for a page of push messages for a user, delivering the whole response JSON to
 * a listener when the server reports success. getUrl joins two configured properties and appends
 * paging, user, app key, version and time parameters plus an MD5 pkey; parseNetworkResponse checks
 * the code field and deliverResponse passes the object on.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class JpushListRequest extends Request {
	private Context context;
	private String pushId;
	/**
	 * fromRow and toRow are sent as given, with no range check.
	 */
	private int fromRow;
	private int toRow;
	private String userId;
	private Properties properties;
	private Response.Listener<JSONObject> listener;

	@Override
	protected void deliverResponse(Object response) {
		deliverResult((JSONObject) response);
	}

	public JpushListRequest(Context context, String userId, String pushId,
			int fromRow, int toRow, Response.ErrorListener errorListener,
			Response.Listener<JSONObject> successListener) {
		super(Method.GET, "", errorListener);
		this.context = context;
		this.userId = userId;
		this.pushId = pushId;
		this.fromRow = fromRow;
		this.toRow = toRow;
		this.listener = successListener;
		properties = ConfigManager.getInstance().getProperties();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response result;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				JSONObject object = new JSONObject(jsonString);
				if (object != null) {
					int code = object.optInt("code", 0);
					// Success returns the full object, so callers read the list and other fields
					// themselves; a missing code counts as 0 and is an error.
					if (code == 1) {
						return Response
								.success(object,
										HttpHeaderParser
												.parseCacheHeaders(response));
					} else {
						String msg = object.optString("msg", "");
						return Response.error(new VolleyError("code = " + code
								+ "   msg = " + msg));
					}
				}
			}
			result = Response.error(new VolleyError("response = null"));
		} catch (Exception e) {
			// Malformed JSON or a charset failure ends here as one generic parse error.
			result = Response.error(new VolleyError("JSON解析逻辑错误"));
		}
		return result;
	}

	protected void deliverResult(JSONObject response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		String url = properties.getProperty("jpushapi")
				+ properties.getProperty("JPUSH_MESSAGE_LIST");
		return StringUtil.appendParams(url, buildParams());
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		String version = DeviceInfo.getVersionName(context);
		String time = DateUtil.formatDateTime(new Date());
		String appKey = properties.getProperty("appkey");
		// 请求参数  pkey（md5）加密 pkey=MD5(UserID+AppKey+platformSource+version+时间戳+"PKEY_SALT")
		String pkey = Md5Util.md5Utf8(userId + appKey + "1" + version + time
				+ "PKEY_SALT");
		params.put("pkey", pkey);
		params.put("userID", userId);
		// pushID is optional and sent only when given.
		if (pushId != null) {
			params.put("pushID", pushId);
		}
		params.put("fromRow", String.valueOf(fromRow));
		params.put("toRow", String.valueOf(toRow));
		params.put("appKey", appKey);
		params.put("time", time);
		// Platform source is always "1" here, unlike the detail request, which checks for tablets.
		params.put("platformSource", "1");
		params.put("version", version);
		return params;
	}
}
