/*
 * Asks the server for the playback address of one ScanCware and returns that same object, with its
 * URL filled in, through a ScanCallback. setVideo must be called before sendRequest, because the
 * video's ids are signed and sent and the listener writes into the object. The listener also keeps
 * the count stored in AppPreferences in step with the server's free count.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanCware;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class ScanVideoUrlRequest {

	private ScanCallback callback;
	/**
	 * The listener sets the video URL on this same object in place, so the caller's reference sees
	 * the change.
	 */
	private ScanCware video;

	public ScanVideoUrlRequest(ScanCallback callback) {
		this.callback = callback;
	}

	public void setVideo(ScanCware video) {
		this.video = video;
	}

	/**
	 * 发送请求
	 */
	public void sendRequest() {
		// 拼接请求地址
		String baseUrl = ConfigManager.getInstance().getProperties().getProperty("examapi");
		String path = ConfigManager.getInstance().getProperties().getProperty("SCAN_VIDEO_URL");
		String url = baseUrl + path;

		// 请求
		PostStringRequest request = new PostStringRequest(PostStringRequest.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (null != callback) {
							Message msg = Message.obtain();
							String freeCount = null;
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(response);
								freeCount = jsonObject.optString("freeCount");
								int code = jsonObject.optInt("code");//为1获取视频地址可用
								// Codes 1 and 2 both yield the URL with what 0, but only code 1
								// also stores freeCount. For example, code 1 with freeCount "3"
								// stores 3, while code 2 leaves the stored count unchanged.
								if (1 == code || 2 == code) {
									JSONObject infoObject = jsonObject.optJSONObject("videoInfo");
									video.setVideoUrl(infoObject.optString("videourl"));
									if (1 == code) {
										// A freeCount that is not an integer throws here, after
										// the URL was already set, and the catch reports what -1.
										// A missing videoInfo likewise ends in the catch.
										AppPreferences.getInstance().setScanCourseVideoCount(Integer.parseInt(freeCount));
									}

									msg.what = 0;
									msg.arg1 = 10001;
									msg.obj = video;
								} else {
									// Code -1 is reported as what 100 with the server message and
									// resets the stored count to 0. Any other code is reported as
									// what -1 with the message.
									if (-1 == jsonObject.optInt("code")) {
										msg.what = 100;
										msg.obj = jsonObject.opt("msg");
										AppPreferences.getInstance().setScanCourseVideoCount(0);
									} else {
										msg.what = -1;
										msg.obj = jsonObject.opt("msg");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.debug("QuestionAnalysisRequest", e.toString());
								msg.what = -1;
								// If the reply was not JSON at all, there is no message to pass,
								// so obj is null.
								msg.obj = null == jsonObject ? null : jsonObject.opt("msg");
							}

							callback.handleResult(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (null != callback) {
							Message msg = Message.obtain();
							msg.what = -2;
							callback.handleResult(msg);
						}
					}
				});
		try {
			Map map = request.getParams();
			String time = DateUtil.formatDateTime(new Date());
			// The digest covers the video id, the inner cware id, uid, the literal "1" and the
			// time, followed by the configured key.
			String pkey = Md5Util.md5Utf8(
					video.getVideoID() + "" + video.getInnerCwareID() + UserSession.getUid() + "1" + time
							+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));

			map.put("userID", UserSession.getUid());
			map.put("videoID", video.getVideoID() + "");
			map.put("innerCwareID", video.getInnerCwareID() + "");
			map.put("platformSource", "1");
			map.put("version", AppInfo.getPackageInfo(BaseApplication.appContext).versionName);
			map.put("time", time);
			map.put("pkey", pkey);

			LogUtil.debug("Request", "ScanVideoUrlRequest 请求视频播放地址 url = " + StringUtil.buildUrl(url, map));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

}
