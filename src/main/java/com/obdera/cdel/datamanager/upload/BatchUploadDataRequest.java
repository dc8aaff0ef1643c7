/*
 * Posts one batch of upload records to the batch save endpoint and signs it with an MD5 key. On
 * success it deletes each listed guid from the local upload table, calls the callback registered
 * for the record type and sends message 1001 to the handler. A code of -6 fetches a new token
 * through TokenFetcher and calls upload again on the same instance, while a network error sends
 * 1003. Because the instance is reused, retryCount counts the token failures for this one batch.
 */
package com.obdera.cdel.datamanager.upload;

import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.cdel.datamanager.ResultCallbackRegistry;
import com.obdera.cdel.datamanager.UploadCallback;
import com.obdera.cdel.datamanager.util.ApiKeyProvider;
import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.cdel.datamanager.db.UploadDataDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量数据上传
 * 
 * 
 */
public class BatchUploadDataRequest {

	private UploadInfo info;
	private Handler handler;
	/**
	 * Local rows are deleted after a success code; the guid list sent to the server comes from
	 * info's data, not from this array.
	 */
	private String guids[];
	private int retryCount = 0;// token失效次数

	public BatchUploadDataRequest(Handler handler, String[] guids,
			UploadInfo info) {
		this.info = info;
		this.handler = handler;
		this.guids = guids;

	}

	/**
	 * 执行上传
	 */
	public void upload() {
		String url = ApiKeyProvider.apiKey
				+ "/mapi/classroom/versionm/record/saveBatchMessageB";
		PostStringRequest request = new PostStringRequest(PostStringRequest.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.debug("UploadDataRequest", response);
						handleResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.debug("UploadDataRequest", "error:" + error.toString());
						if (handler != null) {
							handler.sendEmptyMessage(1003);
						}
					}
				});
		// If getParams throws AuthFailureError, the request is still queued below.
		try {
            Map<String, String> params = request.getParams();

			String time = DateUtil.formatDateTime(new Date());
			String type = info.getType();
			String platformSource = AnalysisConfig.getInstance()
					.getPlatformSource();
			String secret = AnalysisConfig.getInstance().getSecret();
			String version = AnalysisConfig.getInstance().getVersion();

			// 请求签名
			String pkeyData = info.getUid() + platformSource + version + time
					+ type + ApiKeyProvider.keyForDomain() + secret;

			// The signed string is uid, platform source, version, time, type, domain key and
			// secret, in that order; unlike the single upload it has no guid, and reordering the
			// fields changes the hash.
			String pkey = Md5Util.md5Utf8(pkeyData);

			params.put("ltime", AnalysisConfig.getInstance().getToken());
			params.put("guidList", info.getData());
			params.put("online", info.getOnline());
			params.put("pkey", pkey);
			params.put("platformSource", platformSource);
			params.put("time", time);
			params.put("type", info.getType());
			params.put("uid", info.getUid());
			params.put("userID", info.getUid());
			params.put("version", version);

			LogUtil.debug("UploadDataRequest", StringUtil.buildUrl(url, params));
		} catch (AuthFailureError e1) {
			e1.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 处理返回结果
	 * 
	 * @param resultString
	 */
	private void handleResponse(String resultString) {
		if (StringUtil.isNotEmpty(resultString)) {
			try {
				JSONObject jsonObject = new JSONObject(resultString);

				String code = jsonObject.optString("code");
				// optString gives an empty string when code is missing, so such a reply matches no
				// branch and the records stay stored; -3 is handled the same as success.
				if (code.equals("1") || code.equals("-3")) {
					if (guids.length > 0) {
						for (String guid : guids) {
							UploadDataDao.deleteByGuid(guid);
						}
					}

					UploadCallback callback = ResultCallbackRegistry
							.getInstance().find(info.getType());
					if (callback != null) {
						callback.onResult(resultString);
					}
					if (handler != null) {
						Message message = new Message();
						message.what = 1001;
						handler.sendMessage(message);
					}
					retryCount = 0;
				} else if (code.equals("-6")) {
					retryCount++;
					TokenFetcher fetcher = new TokenFetcher() {
						@Override
						public void onTokenReady() {
							// retryCount was incremented before the fetch: the first -6 makes it 1
							// and resends, the second makes it 2 and resends, and the third makes
							// it 3 and stops.
							if (retryCount < 3) {
								upload();
							}
						}
					};
					fetcher.requestToken(BaseApplication.appContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
