/*
 * Fetches the current user's data with a Volley string request and copies its sign and nickName
 * into UserSession; nothing is returned or reported to the caller.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户data信息 － 个性签名和昵称
 */
public class UserDataFetcher {
	private static String buildUserDataUrl(Context context) {
		CourseApi api = CourseApi.getInstance();
		String url = api.buildUrl(RequestType.UserData);// 获取用户信息接口
		LogUtil.debug("request", "用户签名" + url);
		return url;
	}

	public static void fetchUserProfile(Context context) {
		// When offline no request is queued, and network errors are ignored by the empty error
		// listener.
		if (NetworkUtil.isConnected(context)) {
			StringRequest request = new StringRequest(buildUserDataUrl(context),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							JSONObject json;
							try {
								json = new JSONObject(response);
								if (json.getString("code").equals("1")) {
									String userdata = json.getString("userdata");
									// userdata is itself a JSON string that is parsed a second
									// time; an empty string means nothing is stored.
									if (!userdata.equals("")) {
										JSONObject userJson = new JSONObject(
												userdata);
										// getString throws when sign or nickName is missing, so
										// the catch leaves both session values unchanged.
										String sign = userJson
												.getString("sign");
										String nickName = userJson
												.getString("nickName");
										UserSession.setSign(sign);
										UserSession.setNickName(nickName);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			BaseApplication.getInstance().addRequest(request);
		}
	}
}
