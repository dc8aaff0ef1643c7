/*
 * Uploads one log file in the background, then reports the file's server-side address through a
 * second request. doInBackground posts the file with a time-stamped signature. onPostExecute
 * parses the JSON reply on the main thread and, when code is 1 and result is non-empty, queues a
 * LogUploadRequest carrying that address. The caller learns the outcome only through the Handler:
 * 101 for any failure, 11111 when the second request succeeds.
 */
package com.obdera.frame.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.FileUploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends AsyncTask<String, Integer, String> {

	private String userId;
	private Context context;
	private Handler handler;
	private String filePath;

	@Override
	protected String doInBackground(String... params) {
		return requestUploadFile(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	public LogUploadTask(final Context context, String uid, Handler handler) {
		this.userId = uid;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 上传文件，返回服务器的结果
	 */
	protected String requestUploadFile(String... params) {
		// Only the first argument is used, as the local file path, so execute must be given at
		// least one.
		filePath = params[0];
		String result;
		String tempTime = DateUtil.nowDateTime();

		Map<String, String> map = new HashMap<String, String>();
		map.put("origin", "YXFJ");
		map.put("time", tempTime);
		String securecode = "YOUR_SECURE_CODE_KEY" + tempTime;
		// securecode is the fixed key followed by the time, passed with length 16 to md5Partial.
		map.put("securecode", Md5Util.md5Partial(securecode, 16));

		// The time contains a space, and this URL is built by concatenation, so the space is
		// escaped by hand; the hash uses the unescaped time.
		String encodeTime = tempTime.replace(" ", "%20");
		String urlStr = "http://service.example/analysisApi/upload/getUploadFile.shtm?pkey=" + Md5Util.md5Utf8(tempTime + "YOUR_SECRET_KEY") + "&time=" + encodeTime;
		// Whatever FileUploader returns is handed to onPostExecute and parsed there as JSON.
		result = FileUploader.upload(urlStr, map, userId, filePath);
		return result;
	}

	/**
	 * 提交上传后的日志文件地址
	 */
	private void submitUpload(String filePath) {
		LogUploadRequest logUpload = new LogUploadRequest(context, "2", filePath, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(101);
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.debug("request", response);
				handler.sendEmptyMessage(11111);
			}
		});
		BaseApplication.getInstance().addRequest(logUpload);
	}

	/**
	 * A missing or non-1 code, a missing or empty result, or a JSONException all send 101. Only a
	 * non-empty result moves on to submitUpload, whose own listeners send the final message.
	 */
	protected void handleResponse(String result) {
		super.onPostExecute(result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			String code = json.optString("code");
			if (code != null && "1".equals(code.trim())) {
				if (json.has("result")) {
					String fileUrl = json.getString("result");
					if (!TextUtils.isEmpty(fileUrl)) {
						submitUpload(fileUrl);
					} else {
						handler.sendEmptyMessage(101);
					}

				} else {
					handler.sendEmptyMessage(101);
				}
			} else {
				handler.sendEmptyMessage(101);
				LogUtil.error("upload log error", "upload log error");
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(101);
			e.printStackTrace();
		}
	}
}
