/*
 * Registers a user with the statistics server through a signed form POST. registerUser takes the
 * uid and member ID and fills the request's params with them, plus the current time, the app key,
 * the channel ID and an MD5 signature over those values. It then queues the request on the
 * application under the AUserRegister tag. The outcome is only logged; nothing is returned or
 * stored.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

import java.util.Date;
import java.util.Map;

public class UserRegisterUploader {
	private Context context;
	private final String insertUserPath = "/user/insertUser.shtm";

	public UserRegisterUploader(Context context) {

		this.context = context;
	}

	/**
	 * 提交注册用户，parms依次为uid与memberid
	 */
	@SuppressWarnings("unchecked")
	public void registerUser(String... parms) {
		if (context == null) {
			return;
		}
		// Needs at least two arguments: parms[0] is the uid and parms[1] the member ID. Fewer
		// raise ArrayIndexOutOfBoundsException, which the catch below logs.
		if (parms == null) {
			return;
		}
		try {
			if (context == null) {
				return;
			}
			if (!NetworkUtil.isNetworkAvailable(context)) {
				return;
			}
			String url = "http://stats.example/analysisApi" + insertUserPath;
			PostStringRequest req = new PostStringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							LogUtil.info("AUserRegister", "提交注册用户成功："
									+ result);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.error("AUserRegister", "提交注册用户失败："
									+ error.toString());
						}

					});
			Map<String, String> params = req.getParams();
			// The same formatted time is sent as time and is also part of the signature, so both
			// take it from this single call.
			String curDateStr = DateUtil.formatDate(new Date());
			params.put("time", curDateStr);

			String uid = parms[0];
			String channelId = DeviceInfo.getChannelId(context);
			String appkey = DeviceInfo.getAppKey(context);

			params.put("appKey", appkey);
			params.put("uid", uid);
			params.put("memberid", parms[1]);
			params.put("channelID", channelId);
			// pkey is the MD5 of uid, channelId, appkey and the time string joined in that order,
			// followed by a fixed suffix. Changing the order or any of these values changes pkey.
			params.put("pkey",
					Md5Util.md5Utf8(uid + channelId + appkey + curDateStr + "PKEY_SALT_PLACEHOLDER"));
			// Queued under the AUserRegister tag, so
			// ActivityManager2.cancelRequests("AUserRegister") passes that tag on to the
			// application.
			BaseApplication.getInstance().addRequest(req, "AUserRegister");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("AUserRegister", "提交用户购课失败" + e.toString());
		}
	}
}
