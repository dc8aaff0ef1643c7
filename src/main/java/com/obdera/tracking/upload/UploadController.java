/*
 * Sends a list of records to one endpoint assembled from two configuration properties. The request
 * body is a URL-encoded form carrying appkey, version and the Gson JSON of the list. Success is
 * reported only when the JSON reply has code "1". The call blocks until the reply or a timeout
 * arrives. Every exception is logged and turned into false.
 */
package com.obdera.tracking.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.obdera.frame.account.ConfigManager;
import com.obdera.play.model.AppRunInfo;
import com.obdera.tracking.util.AppInfo;
import com.obdera.tracking.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 把统计记录（JSON）以 POST 同步发送到 analysisapi 的 TRACKING_UPLOAD 接口；在子线程中调用
 */
public class UploadController {

	/** 上传应用运行信息 */
	public static boolean upload(AppInfo appInfo, List<AppRunInfo> runInfos, Context context) {
		// Same request path as UploadPolicy, but the caller supplies the AppInfo.
		return send(appInfo, runInfos, context);
	}

	static boolean send(AppInfo appInfo, List<?> records, Context context) {
		HttpURLConnection connection = null;
		try {
			// The two property values are joined with nothing between them, so any separator has
			// to be part of one of the values.
			String url = ConfigManager.getInstance().getProperties().getProperty("analysisapi")
					+ ConfigManager.getInstance().getProperties().getProperty("TRACKING_UPLOAD");
			// Each value is URL-encoded on its own. A null app key or version makes URLEncoder
			// throw, which the catch turns into false.
			String body = "appkey=" + URLEncoder.encode(appInfo.getAppKey(), "UTF-8") + "&version="
					+ URLEncoder.encode(appInfo.getVersion(), "UTF-8") + "&data="
					+ URLEncoder.encode(new Gson().toJson(records), "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Allows 15 seconds to connect and 15 seconds to wait for data.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, so such replies end in the catch
			// and return false.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// optString returns an empty string when code is absent. Both the string "1" and the
			// number 1 render as "1", and only that counts as success; a reply that is not JSON
			// throws and returns false.
			return "1".equals(new JSONObject(reply.toString("UTF-8")).optString("code"));
		} catch (Exception e) {
			LogUtils.error("UploadController", e.toString());
			return false;
		} finally {
			// Runs after the return value is computed, on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
