/*
 * Volley GET request that fetches one push message's details and hands them to a listener as a
 * PushPayload. The URL is not fixed at construction: getUrl joins two configured properties and
 * appends query parameters built from the push ID, device type, app version and current time,
 * signed with an MD5 key. Volley parses the body through parseNetworkResponse, then
 * deliverResponse forwards the payload to the success listener; failures go to the error listener
 * given to the superclass.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.jpush.model.PushPayload;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class JpushDetailRequest extends Request {
	private Context context;
	private String pushId;
	private Response.Listener<PushPayload> listener;
	private Properties properties;

	@Override
	protected void deliverResponse(Object response) {
		deliverMessage((PushPayload) response);
	}

	public JpushDetailRequest(Context context, String pushId,
			Response.ErrorListener errorListener,
			Response.Listener<PushPayload> successListener) {
		// Only the method and error listener matter here, because getUrl is overridden and
		// supplies the address actually requested.
		super(Method.GET, "", errorListener);
		this.context = context;
		this.pushId = pushId;
		this.listener = successListener;
		properties = ConfigManager.getInstance().getProperties();
	}

	@Override
	protected Response<PushPayload> parseNetworkResponse(
			NetworkResponse response) {
		Response result;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				JSONObject object = new JSONObject(jsonString);
				if (object != null) {
					int code = object.optInt("code", 0);
					String msg = object.optString("msg", "");
					// Only code 1 counts as success; a missing code reads as 0 and takes the error
					// branch with the server's msg.
					if (code == 1) {
						PushPayload pushPayload = new PushPayload();
						JSONObject msgDetail = object
								.optJSONObject("msgDetail");
						// Without msgDetail the listener still gets an empty PushPayload rather
						// than an error.
						if (msgDetail != null) {
							pushPayload.fromJson(msgDetail);
						}
						return Response
								.success(pushPayload,
										HttpHeaderParser
												.parseCacheHeaders(response));
					} else {
						return Response.error(new VolleyError("code = " + code
								+ "   msg = " + msg));
					}
				}
			}
			result = Response.error(new VolleyError("response = null"));
		} catch (Exception e) {
			Log.e("test", e.toString());
			result = Response.error(new VolleyError("JSON解析逻辑错误"));
		}
		return result;
	}

	protected void deliverMessage(PushPayload payload) {
		if (listener != null) {
			listener.onResponse(payload);
		}
	}

	@Override
	public String getUrl() {
		// Each call rebuilds the parameters, so the timestamp and pkey reflect the moment of that
		// call.
		String url = properties.getProperty("jpushapi")
				+ properties.getProperty("JPUSH_MESSAGE_DETAIL");
		return StringUtil.appendParams(url, buildParams());
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		String platformSource = null;
		// Platform source is "7" when the screen diagonal is at least 6 inches, otherwise "1"; the
		// same value is both sent and hashed.
		if (AppUtils.isTablet(context)) {
			platformSource = "7";
			Log.i("test", "PlatformConstants.PAD=" + platformSource);
		} else {
			platformSource = "1";
			Log.i("test", "PlatformConstants.PHONE=" + platformSource);
		}
		String version = DeviceInfo.getVersionName(context);
		String time = DateUtil.formatDateTime(new Date());
		// 请求参数  pkey（md5）加密 pkey=MD5(PushID+platformSource+version+时间戳+"PKEY_SALT")
		String pkey = Md5Util.md5Utf8(pushId + platformSource + version + time
				+ "PKEY_SALT");
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("platformSource", platformSource);
		params.put("version", version);
		params.put("pushID", pushId);
		return params;
	}
}
