/*
 * Runs a GET and reduces the JSON reply to a single message string. The message is non-null only
 * when ret is "1" and msg is non-empty. Every outcome is delivered as success.
 */
package com.obdera.chinaacc.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.util.StringUtil;

import org.json.JSONObject;

public class ResultRequest extends StringRequest {
	private Response.Listener<String> listener = null;

	public ResultRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		// The listener is kept in its own field so deliverResponse can skip it when it is null.
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String message = null;
		if (response != null) {
			try {
				String json = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				if (json != null) {
					message = parseMessage(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is always success. message is null when the response is null, cannot be
		// decoded, or is rejected by parseMessage.
		return Response.success(message, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	/**
	 * For example, {"ret":"1","msg":"hi"} gives "hi", while {"ret":"1","msg":""} and
	 * {"ret":"0","msg":"x"} both give null. A missing ret throws inside and also gives null.
	 */
	private String parseMessage(String json) {
		String msg = null;
		try {
			JSONObject obj = new JSONObject(json);
			if ("1".equals(obj.getString("ret"))) {
				msg = obj.getString("msg");
				if (StringUtil.isNotEmpty(msg)) {
					return msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
