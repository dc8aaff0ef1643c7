/*
 * Asks the exam API whether asking a question is supported for a board and an optional point, and
 * reports the answer through a ScanCallback. The constructor fixes the URL from two config
 * properties; send builds the signed POST parameters and queues the request. The callback gets
 * what 0 with the server's code string in obj, or what -2 on a JSON or network failure.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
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

public class CheckIsSupportAskRequest {
	private String requestUrl;
	private String boardId;
	private String pointId;
	private Context context;
	private ScanCallback listener;


	/**
	 * Joins the examapi base with the SCAN_CHECK_IS_SUPPORT_ASK path once, so later config changes
	 * do not affect an existing instance.
	 */
	public CheckIsSupportAskRequest(Context context, String boardId,
			String pointId, ScanCallback listener) {
		super();
		this.boardId = boardId;
		this.pointId = pointId;
		this.context = context;
		this.listener = listener;
		this.requestUrl = ConfigManager.getInstance().getProperties()
				.getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("SCAN_CHECK_IS_SUPPORT_ASK");
	}

	public void send() {
		PostStringRequest req = new PostStringRequest(Request.Method.POST,
				requestUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// With no listener the response is dropped, though the request itself
						// still runs.
						if (listener != null) {
							Message msg = Message.obtain();
							try {
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								json.optString("msg");
								// boardId 为 "0" 时取服务端返回的 boardID
								if ("0".equals(boardId)) {
									if (json.has("boardID")) {
										String tempBoardId=json.optString("boardID");
										try {
											// If boardID is missing or not an integer, arg1 keeps
											// Message.obtain's default of 0.
											msg.arg1 = Integer.parseInt(tempBoardId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								// what is 0 whenever the body is valid JSON, even if code reports
								// a refusal, so callers must read the code string in obj.
								msg.what = 0;
								msg.obj = code;
							} catch (JSONException e) {
								// Malformed JSON gets the same -2 as a network error, and obj
								// stays null.
								msg.what = -2;
								e.printStackTrace();
							}
							listener.handleResult(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (listener != null) {
							Message msg = Message.obtain();
							msg.what = -2;
							listener.handleResult(msg);
						}
					}
				});
		try {
			Map<String, String> map = req.getParams();
			String time = DateUtil.formatDateTime(new Date());
			String uid = UserSession.getUid();
			// The signature is the MD5 of uid, boardId, time and the PERSONAL_KEY3 property joined
			// with no separators; the same time string is sent below so the server can rebuild it,
			// and changing any of these parameters means changing the hash input the same way.
			map.put("pkey", Md5Util.md5Utf8(uid + boardId + time
					+ ConfigManager.getInstance().getProperties()
							.getProperty("PERSONAL_KEY3")));
			map.put("time", time);
			map.put("uid", uid);
			map.put("boardID", boardId);
			// pointID is sent only when non-empty, while boardID is always sent, including "0".
			if (!StringUtil.isEmpty(pointId)) {
				map.put("pointID", pointId);
			}
			map.put("platformSource", "1");
			map.put("version", DeviceInfo.getVersionName(context));
			LogUtil.debug("CheckIsSupportAskRequest", StringUtil.buildUrl(requestUrl,map));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// The request is queued even if filling the parameters threw.
		BaseApplication.getInstance().getRequestQueue().add(req);
	}
}
