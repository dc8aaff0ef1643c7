/*
 * Sends the current user's location to a remote location API and fetches a page of nearby users,
 * each as a GET request whose data is all in the URL query. Each request carries a pkey: the MD5
 * of uid, latitude, longitude, time and the PERSONAL_KEY1 property, joined in that order.
 * Endpoints are the locationapi property followed by UPDATE_LOCATION or GET_LOCATION. Replies
 * arrive asynchronously. Both uploads report to the JSON callback, and the nearby search reports
 * to the TopicGroup callback.
 */
package com.obdera.chinaacc.phone.single.view;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.single.model.TopicGroup;
import com.obdera.chinaacc.phone.single.request.LocationListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 附近的人网络请求service
 * 更新用户信息
 */
public class NearbyPeopleService {

	private String tag = NearbyPeopleService.class.getSimpleName();
	/**
	 * Receives the reply to both upload methods. It may stay null, and then replies and errors are
	 * dropped.
	 */
	private ResultCallback<JSONObject> jsonCallback;
	/**
	 * Receives the parsed nearby-people page. findNearbyPeople calls it without a null check, so
	 * it must be set before that request completes.
	 */
	private ResultCallback<TopicGroup> listCallback;

	public void setJsonCallback(ResultCallback<JSONObject> callback) {
		this.jsonCallback = callback;
	}

	public void setListCallback(ResultCallback<TopicGroup> callback) {
		this.listCallback = callback;
	}

	private AppPreferences userInfo = AppPreferences.getInstance();
	public void uploadLocation(BDLocation location, Context context,
			Properties properties) {
		Map<String, String> params = new HashMap<String, String>();
		// Coordinates in the hash use the same two-decimal format as the parameters below, so the
		// hash covers the strings actually sent. For example, uid "u1", latitude 39.9123 and
		// longitude 116.4071 give "u139.91116.41", followed by the time and the key.
		params.put("pkey", Md5Util.md5Utf8(UserSession
				.getUid()
				+ String.format("%.2f", location.getLatitude())
				+ String.format("%.2f", location.getLongitude())
				+ location.getTime() + properties.getProperty("PERSONAL_KEY1")));
		params.put("uid", UserSession.getUid());
		params.put("username", UserSession.getUserName());
		params.put("fullname", userInfo.getFullName(UserSession.getUid()));
		params.put("iconUrl", userInfo.getImageUrl(UserSession.getUid()));
		try {
			// Rounding to two decimals keeps roughly a kilometre of precision.
			params.put("latitude", String.format("%.2f", location.getLatitude()));		
			params.put("longitude", String.format("%.2f", location.getLongitude()));
		} catch (Exception e) {
			params.put("latitude", "");		
			params.put("longitude", "");
		}
		// This time comes from the location fix, whereas the other two methods use the device
		// clock.
		params.put("time", location.getTime() + "");
		params.put("enable", "1");
		params.put("appkey", DeviceInfo.getAppKey(context));
		String url = StringUtil.buildUrl(properties.getProperty("locationapi")
				+ properties.getProperty("UPDATE_LOCATION"), params);
		LogUtil.debug("Request", tag + " 附近的人更新用户信息接口url = " + url);
		BaseApplication
				.getInstance()
				.addRequest(
						new JsonObjectRequest(url, null,
								new Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject json) {
										if (jsonCallback != null) {
											jsonCallback.onSuccess(json);
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (jsonCallback != null) {
											jsonCallback.onFailure();
										}
									}
								}), tag);
	}

	/**
	 * Performs the same update as uploadLocation, but from string coordinates and with an added
	 * sex parameter, stamped with the current time as formatted by DateUtil.
	 */
	public void uploadLocationWithSex(String longitude, String latitude,
			Context context, Properties properties, String sex) {
		// Input that cannot be parsed leaves "0" rather than "0.00". For example, "116.4" becomes
		// "116.40" while "abc" becomes "0", and the same string feeds both the hash and the
		// parameter.
		String formattedLatitude = "0";
		try {
			formattedLatitude = String.format("%.2f", Float.valueOf(latitude));
		} catch (NumberFormatException e) {
			// keeps "0"
		}
		String formattedLongitude = "0";
		try {
			formattedLongitude = String.format("%.2f", Float.valueOf(longitude));
		} catch (NumberFormatException e) {
			// keeps "0"
		}
		String currentTime = DateUtil.formatDateTime(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", Md5Util.md5Utf8(UserSession
				.getUid()
				+ formattedLatitude
				+ formattedLongitude
				+ currentTime + properties.getProperty("PERSONAL_KEY1")));
		params.put("uid", UserSession.getUid());
		params.put("username", UserSession.getUserName());
		params.put("fullname", userInfo.getFullName(UserSession.getUid()));
		params.put("iconUrl", userInfo.getImageUrl(UserSession.getUid()));
		params.put("latitude", formattedLatitude);
		params.put("longitude", formattedLongitude);
		params.put("time", currentTime + "");
		params.put("sex", sex);
		params.put("enable", "1");
		params.put("appkey", DeviceInfo.getAppKey(context));
		String url = StringUtil.buildUrl(properties.getProperty("locationapi")
				+ properties.getProperty("UPDATE_LOCATION"), params);
		LogUtil.debug("Request", tag + " 附近的人更新用户信息接口 url = " + url);
		BaseApplication
				.getInstance()
				.addRequest(
						new JsonObjectRequest(url, null,
								new Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject json) {
										if (jsonCallback != null) {
											jsonCallback.onSuccess(json);
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (jsonCallback != null) {
											jsonCallback.onFailure();
										}
									}
								}), tag);
	}

	/**
	 * Requests the nearby users between pageStart and pageEnd. The coordinates go into the hash
	 * and the parameters exactly as passed, with no rounding, so the caller decides their
	 * precision.
	 */
	public void findNearbyPeople(String longitude, String latitude, Activity context,
			int pageStart, int pageEnd, Properties properties) {
		String currentTime = DateUtil.formatDateTime(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", Md5Util.md5Utf8(UserSession
				.getUid()
				+ latitude
				+ longitude
				+ currentTime + properties.getProperty("PERSONAL_KEY1")));
		params.put("uid", UserSession.getUid());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("time", currentTime + "");
		params.put("pagestart", pageStart + "");
		params.put("pageend", pageEnd + "");
		params.put("appkey", DeviceInfo.getAppKey(context));
		String url = StringUtil.buildUrl(properties.getProperty("locationapi")
				+ properties.getProperty("GET_LOCATION"), params);
		LogUtil.debug("Request", tag + " 获取附近的人的url = " + url);
		// LocationListRequest parses the reply into a TopicGroup. A Volley error reaches the
		// callback only as onFailure, without details.
		BaseApplication
				.getInstance()
				.addRequest(
						new LocationListRequest(Method.GET, url,
								new Listener<TopicGroup>() {
									@Override
									public void onResponse(TopicGroup group) {
										listCallback.onSuccess(group);
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										listCallback.onFailure();
									}
								}), tag);
	}
}
