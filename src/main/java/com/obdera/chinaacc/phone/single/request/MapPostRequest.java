/*
 * Sends a POST whose form fields come from a caller-supplied map. Instead of the raw body, it
 * hands only the reply's code string to the listener.
 */
package com.obdera.chinaacc.phone.single.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.obdera.frame.request.PostStringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPostRequest extends PostStringRequest {

	private Map<String, String> params;

	public MapPostRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;

	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Returns the map given to the constructor, as is, for use as the POST parameters.
		return params;
	}

	// 只把返回数据中的code传给监听器
	@Override
	protected void deliverResponse(String json) {
		// This stays empty when the body is not JSON or has no code key, so the listener then
		// receives "". For example, {"code":"1","msg":"ok"} delivers "1".
		String code = "";
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("code")) {
				code = object.getString("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.deliverResponse(code);
	}
}
