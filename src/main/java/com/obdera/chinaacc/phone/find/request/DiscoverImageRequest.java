/*
 * Fetches discover-page images over Volley and reports them to a ScanCallback as a Message. fetch
 * builds a signed GET URL from configured endpoints, the device app key and the current time. The
 * response goes through parseImages and is delivered with what set to 0 and the image list, -1
 * when parsing yields no list, or -2 on a network error.
 */
package com.obdera.chinaacc.phone.find.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.find.model.DiscoverImage;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页图片请求
 */
public class DiscoverImageRequest {

	private ScanCallback callback;
	private Properties properties;
	private Context context;

	public DiscoverImageRequest(Context context, ScanCallback callback) {
		this.callback = callback;
		properties = ConfigManager.getInstance().getProperties();
		this.context = context;
	}

	public void fetch() {
		String url = properties.getProperty("analysisapi") + properties.getProperty("COURSE_INFORMATION_INTERFACE");
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String appKey = DeviceInfo.getAppKey(context);
		// pkey is the UTF-8 MD5 of appKey, time and PERSONAL_KEY1 joined in that order. It reuses
		// the same time string sent as the time parameter, so both must come from this one call.
		String pkey = Md5Util.md5Utf8(appKey + time + properties.getProperty("PERSONAL_KEY1"));
		params.put("platformSource", "1");
		// A fresh random number is drawn on every call.
		params.put("random", String.valueOf(new Random().nextLong()));
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("imgpx", "");
		params.put("appkey", appKey);
		params.put("type", "2");
		LogUtil.debug("DiscoverImageRequest", StringUtil.buildUrl(url, params));
		StringRequest request = new StringRequest(StringUtil.buildUrl(url, params), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<DiscoverImage> images = parseImages(response);
				// 回调请求结果
				if (callback != null) {
					Message msg = Message.obtain();
					// null means code was not 1, resulturl was absent, or the body did not parse.
					// An empty array still gives what 0 with an empty list.
					if (images == null) {
						msg.what = -1;
					} else {
						msg.what = 0;
						msg.obj = images;
					}
					callback.handleResult(msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					Message msg = Message.obtain();
					msg.what = -2;
					callback.handleResult(msg);
				}
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private List<DiscoverImage> parseImages(String json) {
		List<DiscoverImage> images = null;
		try {
			DiscoverImage image;
			JSONObject jobject = new JSONObject(json);
			// optInt defaults to 0 when code is missing, which counts as failure.
			if (jobject.optInt("code") == 1) {
				JSONArray jarray = jobject.optJSONArray("resulturl");
				if (jarray != null) {
					images = new ArrayList<DiscoverImage>();
					// A non-object entry makes jo null, so the first setter call throws. The catch
					// then returns the images added so far.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = jarray.optJSONObject(i);
						image = new DiscoverImage();
						image.setImgUrl(jo.optString("imgurl"));
						image.setLinkUrl(jo.optString("linkurl"));
						image.setImgName(jo.optString("imgname"));
						image.setCategoryId(jo.optString("categoryID"));
						images.add(image);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("DiscoverImageRequest", e.toString());
		}
		return images;
	}
}
