/*
 * Posts the user's choice about joining the ranking list and reports the outcome to a ScanCallback
 * as a Message. upload builds the URL from two config properties and fills the request's parameter
 * map, including an MD5 pkey made from those same values plus stored keys, then queues the
 * request. A reply is turned into a boolean by parseUploadResult and sent with what 0. A network
 * error is sent with what -2.
 */
package com.obdera.chinaacc.phone.single.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传是否加入学霸榜 <br/>
 * 
 * 
 */
public class ScholarUploader {

	/**
	 * The callback may be null; both listeners check for that before calling it.
	 */
	private ScanCallback callback;

	public ScholarUploader(ScanCallback callback) {
		super();
		this.callback = callback;
	}

	/**
	 * 上传是否加入学霸榜
	 */
	public void upload(final String isJoin) {
		// The URL is the examapi property followed by the SAVE_SCHOLARDISINFO property.
		String strUrl = ConfigManager.getInstance().getProperties()
				.getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("SAVE_SCHOLARDISINFO");
		PostStringRequest request = new PostStringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The boolean is sent with what 0, which separates it from the error
						// path's what -2.
						final boolean result = parseUploadResult(response);
						if (null != callback) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = result;
							callback.handleResult(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.debug("Request",
								"UpLoadXbbRequest 请求失败 " + error);
						error.printStackTrace();
						if (null != callback) {
							Message msg = Message.obtain();
							msg.what = -2;
							// The error path always reports obj true, the same value
							// parseUploadResult returns when it cannot rule it out.
							msg.obj = true;
							callback.handleResult(msg);
						}
					}
				});
		try {
			// The fields are put into the map returned by the request's own getParams before
			// queuing. If AuthFailureError is thrown, the request is still queued below.
			Map<String, String> params = request.getParams();
			String ltime = AppPreferences.getInstance().getLoginTime();
			// This one time string is both hashed into pkey and sent as time, so the two always
			// match.
			String time = DateUtil.formatDateTime(new Date());
			// pkey is the UTF-8 MD5 of isJoin, uid, "1", version name, time, private key and
			// secret key, joined in that order. Changing any piece or the order changes the hash.
			String pkey = Md5Util.md5Utf8(isJoin + UserSession.getUid() + "1"
					+ DeviceInfo.getVersionName(BaseApplication.appContext)
					+ time + AppPreferences.getInstance().getPrivateKey()
					+ AppPreferences.getInstance().getSecretKey());
			// 加入学霸榜
			params.put("isJoin", isJoin);
			// 登录时间
			params.put("ltime", ltime);
			// pkey
			params.put("pkey", pkey);
			// 平台来源
			params.put("platformSource", "1");
			// 时间
			params.put("time", time);
			// 用户id
			params.put("userID", UserSession.getUid());
			// 版本
			params.put("version",
					DeviceInfo.getVersionName(BaseApplication.appContext));
			LogUtil.debug("Request",
					"UpLoadXbbRequest 是否加入学霸榜post请求url = "
							+ StringUtil.buildUrl(strUrl, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private boolean parseUploadResult(String json) {
		// The default is true, so unparsable JSON or missing keys also give true, because optInt
		// returns 0 for a missing key. For example, {"code":1,"isJoin":2} gives false, while
		// {"code":1,"isJoin":1} and {"code":0,"isJoin":2} give true.
		boolean result = true;
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code");
			int isJoin = object.optInt("isJoin");
			// code为1且isJoin为2时返回false
			if (1 == code && 2 == isJoin) {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
