/*
 * Loads a user's icon in three steps. First, requestIconUrl runs a PicParamRequest. Second, its
 * parameter map is passed to HttpUploader.uploadImage on a new thread, which reports back through
 * handler. Third, handleUrlResponse takes the url from the first element of the reply array,
 * stores it in iconUrl and posts it through a MapPostRequest built from RequestType.User_Load.
 * successListener then reports that stored iconUrl when the returned code is "1".
 */
package com.obdera.chinaacc.phone.single.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.faq.image.HttpUploader;
import com.obdera.chinaacc.phone.faq.task.PicParamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 载入用户头像的方法
 * 
 */

public class UserIconLoader {
	/** 用户图片地址 */
	private String iconUrl = "";
	/**
	 * The callback must be non-null, because every success and failure path calls it without a
	 * check.
	 */
	public ResultCallback<String> callback;
	/** 用户上下文 */
	private Context context;
	private String userId;
	private String placeholder = "";

	/**
	 * 
	 * @param context
	 * @param id
	 *            用户id
	 * @param callback
	 */
	public UserIconLoader(Context context, String id, ResultCallback<String> callback) {
		this.callback = callback;
		this.context = context;
		userId = id;
	}

	/** 第一步请求服务器地址 */
	public void requestIconUrl() {

		/** 生成图片请求 */
		PicParamRequest imageRequest = new PicParamRequest(
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("userIcon", error.toString());
						callback.onError("error");

					}
				}, new Response.Listener<Map<String,String>>() {

					@Override
					public void onResponse(final Map<String, String> params) {
						// The upload runs on its own thread, and its results return through
						// handler.
						new Thread() {
							@Override
							public void run() {
								HttpUploader.uploadImage(null, 1,
										handler, params, userId);
							}

						}.start();

					}
				});
		BaseApplication.getInstance().addRequest(imageRequest);
	}

	/** 处理请求用户图片url的基类方法 */
	public void handleUrlResponse(String response) {
		// parseIconUrl returns empty on bad data, so the empty branch reports it to the
		// callback.
		String url = parseIconUrl(response);
		if (!TextUtils.isEmpty(url)) {
			// The url is stored in the field so successListener can report it once the save
			// request returns. A later call replaces it.
			iconUrl = url;
			// 生成上传图片请求
			RequestType requestType = RequestType.User_Load;
			CourseApi courseApi = CourseApi.getInstance();
			courseApi.buildUrl(requestType);
			// The url goes into the request type's dataSource before the URL and parameters passed
			// to MapPostRequest are built.
			requestType.dataSource = new RequestData.Builder()
					.add(iconUrl).build();
			MapPostRequest request = new MapPostRequest(
					courseApi.buildUrl(requestType),
					courseApi.getRequestParams(requestType), successListener,
					errorListener);
			BaseApplication.getInstance().addRequest(request);
		} else {
			callback.onError("url empty");
		}

	}

	/***
	 * 上传图片的错误反馈
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			callback.onError("error");
		}
	};

	/**
	 * 上传图片的正确请求response
	 */
	private Response.Listener<String> successListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// MapPostRequest delivers only the code string, so "1" is compared directly. An empty
			// string from a missing code counts as a failure.
			if ("1".equals(response)) {
				callback.onSuccess(iconUrl);
			} else {
				callback.onError("code!=1");
			}
		}
	};
	/** 获取对应的图片的handler */
	private Handler handler = new Handler() {
		// handler is built with the no-argument Handler constructor, so the loader must be created
		// on a thread that has a Looper, and messages are handled on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1998 carries the upload reply in its data bundle under "result". 1999 is
			// reported as an error. Any other value is ignored, and the callback is not called for
			// it.
			case 1998:
				// 上传成功返回的地址
				String url = msg.getData().getString("result");
				handleUrlResponse(url);
				break;
			case 1999:
				callback.onError("code!=1");
				break;
			}
		};
	};

	/**
	 * 转换获取返回数据中的url
	 */
	private String parseIconUrl(String response) {
		try {
			// 转json数组
			JSONArray jsonArray = new JSONArray(response);
			// 获取json对象中的url
			JSONObject jsonObject = null;
			if (jsonArray != null) {
				// Only the first element is read. An empty array makes getJSONObject throw, which
				// lands in the catch and returns "".
				jsonObject = jsonArray.getJSONObject(0);

			}
			// getString throws when url is missing, which also ends in "".
			String iconUrl = jsonObject.getString("url");

			if (iconUrl == null || StringUtil.isEmpty(iconUrl)) {
				return "";
			}
			// 返回url地址
			return iconUrl;
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return "";
	}

}
