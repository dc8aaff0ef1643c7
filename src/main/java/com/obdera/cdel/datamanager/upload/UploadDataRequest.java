/*
 * Posts one upload record to the single save endpoint with an MD5-signed parameter set, putting
 * the payload under a field name chosen by the record type. On code 1 or -3 it deletes that
 * record's guid from the local upload table, calls the callback registered for the type and sends
 * 1001 to the handler; a network error sends 1003. On -6 it fetches a new token and resends from
 * the same instance, which keeps the retry count.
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
 * 执行单条数据上传
 * 
 * 
 */
public class UploadDataRequest {

	private final int successCode = 1;// 上传成功
	private final int tokenErrorCode = -6;// token失效
	public UploadInfo info;
	public Handler handler;
	private int retryCount = 0;// token失效重新获取次数

	public UploadDataRequest(UploadInfo info, Handler handler) {
		this.info = info;
		this.handler = handler;
	}

	/**
	 * 执行上传
	 */
	public void upload() {
		String url = ApiKeyProvider.apiKey
				+ "/mapi/classroom/versionm/record/saveBatchMessage";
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

		// If getParams throws AuthFailureError, the request is still queued at the end.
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
					+ type + info.getGuid() + ApiKeyProvider.keyForDomain()
					+ secret;
			// Unlike the batch request, the guid is part of the signed string, placed between type
			// and the domain key.
			String pkey = Md5Util.md5Utf8(pkeyData);

			// appkey comes from the stored AnalysisConfig value; the token goes out as ltime, and
			// uid is sent twice, as uid and as userID.
			params.put("appkey", AnalysisConfig.getInstance().getAppKey());
			params.put("guid", info.getGuid());
			params.put("ltime", AnalysisConfig.getInstance()
					.getToken());
			params.put("online", info.getOnline());
			params.put("platformSource", platformSource);
			params.put("pkey", pkey);
			params.put("uid", info.getUid());
			params.put("userID", info.getUid());
			params.put("version", version);
			params.put("time", time);
			params.put("type", type);

			// For example, type cware sends data as studyKcjyTime; any other type sends no payload
			// field but is still signed and posted.
			if (type.equals("qz")) {
				params.put("paperScores", info.getData());
			} else if (type.equals("cware")) {
				params.put("studyKcjyTime", info.getData());
			} else if (type.equals("cwareNew")) {
				params.put("studyVideoJson", info.getData());
			}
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
				// Throws NumberFormatException if "code" is missing or not numeric; it is
				// caught below.
				int resultCode = Integer.parseInt(code);
				// -3 is handled the same as success, so the local record is deleted in either
				// case.
				if (resultCode == successCode || resultCode == -3) {
					String guid = info.getGuid();
					UploadDataDao.deleteByGuid(guid);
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
				} else if (resultCode == tokenErrorCode) {
					retryCount++;
					TokenFetcher fetcher = new TokenFetcher() {
						@Override
						public void onTokenReady() {
							// retryCount is already incremented here: values 1 and 2 resend and 3
							// stops, so at most two resends follow token errors; a success resets
							// it to 0.
							if (retryCount < 3) {
								upload();
							}
						}
					};
					fetcher.requestToken(BaseApplication.appContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

}
