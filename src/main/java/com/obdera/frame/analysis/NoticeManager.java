/*
 * Fetches prompt messages from a server and keeps them in a map from promptCode to promptContext.
 * The last successful raw JSON response is stored in UserPrefs so the map can be rebuilt without a
 * network. fetchNotice falls back to that cached copy when offline, when CacheUtils says a fetch
 * isn't due, on an empty body and on a Volley error; otherwise it queues a signed GET built by
 * buildNoticeUrl. Every path ends in parseNotice, which fills the shared prompts map.
 */
package com.obdera.frame.analysis;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播管理类
 * 
 */
public class NoticeManager {

	/**
	 * Both the constructor and getInstance assign this, so the most recently constructed object
	 * becomes the shared one.
	 */
	private static NoticeManager instance;
	/**
	 * Key passed to CacheUtils to throttle fetches, and the log tag for server messages.
	 */
	private String cacheKey = "GetNoticInfo";
	/**
	 * Serves both as the request endpoint and as the UserPrefs key that holds the cached raw
	 * response.
	 */
	private String promptUrl = "http://manage.mobile.example/analysisApi/getPrompt.shtm";
	/**
	 * Stays null until fetchNotice or parseNotice creates it; when a response lists a promptCode
	 * twice, the later entry wins.
	 */
	private HashMap<String, String> prompts;

	public NoticeManager() {
		NoticeManager.instance = this;
	}

	public static NoticeManager getInstance() {
		if (NoticeManager.instance == null) {
			NoticeManager.instance = new NoticeManager();
		}
		return NoticeManager.instance;
	}

	/**
	 * 拉取服务器上的最新消息
	 */
	public void fetchNotice() {
		if (!NetworkUtil.isConnected(BaseApplication.appContext)) {
			loadCachedNotice();
			return;
		}
		if (!CacheUtils.shouldFetch(1, cacheKey)) {
			loadCachedNotice();
			return;
		}
		// A fresh map drops earlier entries, so after this point only the response or the cache
		// fills it.
		prompts = new HashMap<String, String>();
		String url = buildNoticeUrl();
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						String code = jo.optString("code");
						String msg = jo.optString("msg");
						LogUtil.info(cacheKey, msg);
						// Only code "1" counts as success; any other code is logged and leaves the
						// new map empty, with no fallback to the cache.
						if ("1".equals(code)) {
							if (jo.has("listPrompt")) {
								// The timestamp is cleared and the body cached only when
								// listPrompt is present, so a success without a list keeps the
								// previous cache.
								CacheUtils.clearTimestamp(cacheKey);
								// 服务器解析成功，缓存消息列表
								UserPrefs.getInstance().putString(promptUrl, result);
							}
							parseNotice(result);
						}
					} else {
						loadCachedNotice();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error(cacheKey, "getNotice fail");
				loadCachedNotice();
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Creating the map when it is null lets loadCachedNotice run before any fetch. Example:
	 * {"code":"1","listPrompt":[{"promptCode":"a","promptContext":"x"}]} yields {a=x}; fields that
	 * are absent come back as "" from optString.
	 */
	private void parseNotice(String result) {
		try {
			if (prompts == null) {
				prompts = new HashMap<String, String>();
			}
			JSONObject joNotice = new JSONObject(result);
			String code = joNotice.optString("code");
			String msg = joNotice.optString("msg");
			LogUtil.info(cacheKey, msg);
			if ("1".equals(code)) {
				if (joNotice.has("listPrompt")) {
					JSONArray listPrompt = joNotice.optJSONArray("listPrompt");
					int size = listPrompt.length();
					for (int i = 0; i < size; i++) {
						JSONObject joPrompt = listPrompt.optJSONObject(i);
						String promptContext = joPrompt.optString("promptContext");
						String promptCode = joPrompt.optString("promptCode");
						prompts.put(promptCode, promptContext);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadCachedNotice() {
		// With nothing cached, the default "" makes the JSONObject constructor throw; parseNotice
		// catches that, so the map just stays empty.
		String prompt = UserPrefs.getInstance().getString(promptUrl, "");
		parseNotice(prompt);
	}

	private String buildNoticeUrl() {
		Map<String, String> params = new HashMap<String, String>();
		String timestamp = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(BaseApplication.appContext);
		String platformSource = "1";
		String appkey = DeviceInfo.getAppKey(BaseApplication.appContext);
		// pkey is the MD5 of appkey, time, platformSource, version and the constant, concatenated
		// in that order.
		String pkey = Md5Util.md5Utf8(appkey + timestamp + platformSource + version + "NOTICE_SIGN_KEY");
		// A new random long on every call makes each URL differ.
		params.put("random", String.valueOf(new Random().nextLong()));
		params.put("platformSource", platformSource);
		params.put("appkey", appkey);
		params.put("version", version);
		params.put("time", timestamp);
		params.put("pkey", pkey);
		String url = AnalysisRequestBuilder.appendParams(promptUrl, params);
		return url;
	}


	/**
	 * The next getInstance creates a fresh object; references still held to this one keep working
	 * but hold no prompts.
	 */
	public void reset() {
		NoticeManager.instance = null;
		this.prompts = null;
	}

}
