/*
 * Uploads a log file kept in external storage to a remote server and reports the outcome to a
 * Handler. uploadLog and uploadErrorLog each pick a file named after the package, then on a
 * background thread post it as multipart form data to a fixed endpoint, read a one-line JSON reply
 * and take its "result" field as the stored file's address. uploadLog hands that address to
 * reportFileUrl, which queues a LogUploadRequest and empties the local file on success, while
 * uploadErrorLog passes it to uploadContent, a Volley POST whose query parameters come from
 * buildParams. The static uploading flag, shared by all instances, keeps two uploads from
 * overlapping and has to be cleared on every exit path.
 */
package com.obdera.frame.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.LogUploadRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.util.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

// 通过handler发送结果：104 上传成功，105 上传失败
public class LogUploader {
	private Context context;
	/**
	 * Receives the result messages; most paths call it without a null check, so callers pass a
	 * non-null Handler.
	 */
	private Handler handler;
	private String deviceId;
	private String appKey;
	private String appId;
	/**
	 * Set by uploadLog or uploadErrorLog before the worker thread starts, and read later by
	 * reportFileUrl's success listener, so it refers to whichever file was chosen last.
	 */
	private File logFile;

	/**
	 * Both upload entry points return at once while this is false, and it starts false.
	 */
	public static boolean enabled = false;

	/**
	 * Static, so an upload running in one instance blocks every other instance; any path that
	 * leaves it true blocks all later uploads.
	 */
	public static boolean uploading = false;

	/**
	 * Device id and app key are read once here and reused by buildParams for every request.
	 */
	public LogUploader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		deviceId = DeviceInfo.getDeviceId(context);
		appKey = DeviceInfo.getAppKey(context);
		appId = DeviceInfo.getAppId(context);
	}

	/**
	 * Returns without posting any message when an upload is running, when disabled, or when the
	 * log file is missing or empty.
	 */
	public void uploadLog() {
		if (uploading) {
			return;
		}

		if (!enabled) {
			return;
		}
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		PackageInfo packageInfo = AppInfo.getPackageInfo(context);
		String packageName = packageInfo != null ? packageInfo.packageName : "";
		String filePath = sdcardPath + File.separator + packageName;
		// For storage at /storage/emulated/0 and package com.example.app this gives
		// /storage/emulated/0/com.example.app.txt.
		String file = filePath + ".txt";
		logFile = new File(file);
		if (logFile.exists() && logFile.length() != 0) { // 不为空且大小不为0
			// Set on the calling thread before the worker starts, so a call arriving straight
			// after sees the flag and returns.
			uploading = true;
			ToastUtil.showMessage(context, "开始上传日志");
			// 获得要上传文件的地址
			new Thread() {

				@Override
				public void run() {
					// 从服务器获取file的服务器地址
					String time = DateUtil.nowDateTime();
					// Only spaces are escaped for the query string; the pkey hash is computed over
					// the unescaped time.
					String encodedTime = time.replace(" ", "%20");
					String strPath = "http://manage.mobile.log-upload.example/analysisApi/upload/getUploadFile.shtm?pkey="
							+ Md5Util.md5Utf8(time + "YOUR_PKEY_SALT")
							+ "&time="
							+ encodedTime;
					// 声明http客户端，用于关闭超时的连接
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getConnectionManager().closeIdleConnections(20,
							TimeUnit.SECONDS);
					try {
						URL url = new URL(strPath);
						HttpURLConnection con = (HttpURLConnection) url
								.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						// A 6 s connect or 25 s read timeout throws, and the catch below turns
						// that into message 105.
						con.setConnectTimeout(6000);
						con.setReadTimeout(25000);
						con.setRequestMethod("POST");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");

						// The server splits the body on this marker, so it must not occur in the
						// field values or the file contents.
						String BOUNDARY = "---------------------------239738083042818571953359096";
						con.setRequestProperty("Content-Type",
								"multipart/form-data" + "; boundary="
										+ BOUNDARY);

						// The secure code is hashed from the same timestamp sent as "time", so
						// both come from one value; HashMap order varies, but parts are matched by
						// name.
						Map<String, String> param = new HashMap<String, String>();
						StringBuilder sb = new StringBuilder();
						String timestamp = DateUtil.formatDateTime(new Date());
						param.put("origin", "YXFJ");
						param.put("time", timestamp);
						param.put("securecode", Md5Util.md5Partial(
								"YOUR_SECURE_CODE_SALT" + timestamp,
								16));
						param.put("random", String.valueOf(new Random()
								.nextLong()));
						// Each field becomes one part: boundary line, header line, blank line,
						// value, CRLF.
						for (Map.Entry<String, String> entry : param.entrySet()) {
							sb.append("--");
							sb.append(BOUNDARY);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\""
									+ entry.getKey() + "\"\r\n\r\n");
							sb.append(entry.getValue());
							sb.append("\r\n");
						}
						// 发送表头内容
						DataOutputStream dos = new DataOutputStream(
								con.getOutputStream());
						// getBytes() encodes the fields with the platform default charset.
						dos.write(sb.toString().getBytes());

						// The file part header uses a fixed field name and filename whichever file
						// is sent.
						dos.writeBytes("--" + BOUNDARY + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"hello\"; filename=\"a.txt\"\r\n"
								+ "Content-Type: text/plain\r\n\r\n");

						// 发送文件数据
						FileInputStream fis = new FileInputStream(
								logFile.getAbsolutePath());
						// Only cnt bytes are written per read, so the final partial chunk sends no
						// leftover buffer data.
						byte buffer[] = new byte[1024];
						int cnt = 0;
						while ((cnt = fis.read(buffer)) != -1) {
							dos.write(buffer, 0, cnt);
						}

						// 发送结束符
						dos.writeBytes("\r\n");
						dos.writeBytes("--" + BOUNDARY + "--\r\n");
						dos.flush();
						fis.close();
						// 读取UPLoad中返回的信息String
						InputStream is = con.getInputStream();
						InputStreamReader resultreader = new InputStreamReader(
								is, "utf-8");
						// 获取文件上次后生成的文件上次路径
						BufferedReader br = new BufferedReader(resultreader);
						// Only the first line is read, so the reply must be one-line JSON; a null
						// or malformed line throws into the catch.
						String result = br.readLine();
						JSONObject json = new JSONObject(result);
						String code = json.optString("code");
						LogUtil.debug("UploadLog", "code = " + code);
						// optString yields "" for a missing code, so only a reply like
						// {"code":"1","result":"..."} goes on.
						if (code != null && "1".equals(code.trim())) {
							String fileurl = parseFileUrl(result);
							LogUtil.debug("UploadLog", "fileurl = " + fileurl);
							if (StringUtil.isValid(fileurl)) {
								// uploading stays true here; reportFileUrl's listeners clear it
								// and post the result.
								reportFileUrl(fileurl);
							} else {
								handler.sendEmptyMessage(105);
								uploading = false;
							}
						} else {
							handler.sendEmptyMessage(105);
							uploading = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(105);
						uploading = false;
					}
				}
			}.start();
		}
	}
	
	/**
	 * Queues a LogUploadRequest with type "2" and the server file address on the application's
	 * shared queue; its two listeners are where uploadLog really finishes.
	 */
	public void reportFileUrl(String logPath) {
		LogUploadRequest request = new LogUploadRequest(context, "2", logPath,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.debug("UploadLog", error.toString());
						uploading = false;
						if (handler != null) {
							handler.sendEmptyMessage(105);
						}
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						// The log is truncated rather than deleted, so the next uploadLog sees
						// length 0 and skips until new text is written; a failed truncation still
						// reports success.
						if (logFile.exists()) {
							try {
								FileWriter fileWriter = new FileWriter(logFile);
								fileWriter.write("");
								fileWriter.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						uploading = false;
						handler.sendEmptyMessage(104);
					}
				});
		BaseApplication.getInstance().addRequest(request);

	}

	/**
	 * Returns "" for empty input, unparsable JSON or no "result" key, which callers then reject
	 * through StringUtil.isValid.
	 */
	private String parseFileUrl(String result) {
		String fileUrl = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("result")) {
					fileUrl = jsonObject.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fileUrl;
	}

	/**
	 * Returns with no message when offline. The URL is the "analysisapi" and "UPLOAD_LOG"
	 * properties joined, with buildParams appended, and a new Volley queue is created per call.
	 */
	public void uploadContent(String content) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		String analysisApi = ConfigManager.instance().getProperties()
				.getProperty("analysisapi");
		String uploadLogPath = ConfigManager.instance().getProperties()
				.getProperty("UPLOAD_LOG");
		String newUrl = analysisApi + uploadLogPath;
		String url = AnalysisRequestBuilder.appendParams(newUrl,
				buildParams(content));
		LogUtil.debug("UploadLog", "上传文件地址的url = " + url);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String code = object.getString("code");
							LogUtil.debug("UploadLog", "上传文件地址返回的code = "
									+ code);
							// Only code 1 counts as success; any other number posts 105.
							switch (Integer.parseInt(code.trim())) {
							case 1:
								handler.sendEmptyMessage(104);
								break;
							default:
								handler.sendEmptyMessage(105);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(105);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(105);
					}
				});
		RequestQueue queue = Volley.newRequestQueue(context);
		queue.add(request);
	}

	// 构造上传内容请求的参数
	public Map<String, String> buildParams(String content) {
		// The formatted time feeds both the pkey hash and the "time" field, so the two always
		// match.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String dateNowStr = formatter.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", Md5Util.md5Utf8(deviceId + appKey + dateNowStr
				+ "YOUR_PKEY_SALT"));
		params.put("deviceid", deviceId);
		params.put("versionname", AppInfo.getPackageInfo(context).versionName);
		params.put("appkey", appKey);
		params.put("content", content);
		params.put("time", dateNowStr);
		return params;
	}

	/**
	 * 错误日志上传 FileName = 包名.errorLog.txt
	 */
	public void uploadErrorLog() {
		// Same selection and upload as uploadLog, but the file ends in .errorLog.txt, no toast is
		// shown and the address goes to uploadContent.
		if (uploading) {
			return;
		}

		if (!enabled) {
			return;
		}
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		PackageInfo packageInfo = AppInfo.getPackageInfo(context);
		String packageName = packageInfo != null ? packageInfo.packageName : "";
		String filePath = sdcardPath + File.separator + packageName;
		String file = filePath + ".errorLog.txt";
		logFile = new File(file);
		if (logFile.exists() && logFile.length() != 0) { // 不为空且大小不为0
			uploading = true;

			// 获得要上传文件的地址
			new Thread() {

				@Override
				public void run() {
					// 从服务器获取file的服务器地址
					String time = DateUtil.nowDateTime();
					String encodedTime = time.replace(" ", "%20");
					String strPath = "http://manage.mobile.log-upload.example/analysisApi/upload/getUploadFile.shtm?pkey="
							+ Md5Util.md5Utf8(time + "YOUR_PKEY_SALT")
							+ "&time="
							+ encodedTime;
					// 声明http客户端，用于关闭超时的连接
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getConnectionManager().closeIdleConnections(20,
							TimeUnit.SECONDS);
					try {
						URL url = new URL(strPath);
						HttpURLConnection con = (HttpURLConnection) url
								.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setConnectTimeout(6000);
						con.setReadTimeout(25000);
						con.setRequestMethod("POST");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");

						String BOUNDARY = "---------------------------239738083042818571953359096";
						con.setRequestProperty("Content-Type",
								"multipart/form-data" + "; boundary="
										+ BOUNDARY);

						Map<String, String> param = new HashMap<String, String>();
						StringBuilder sb = new StringBuilder();
						String timestamp = DateUtil.formatDateTime(new Date());
						param.put("origin", "YXFJ");
						param.put("time", timestamp);
						param.put("securecode", Md5Util.md5Partial(
								"YOUR_SECURE_CODE_SALT" + timestamp,
								16));
						param.put("random", String.valueOf(new Random()
								.nextLong()));
						for (Map.Entry<String, String> entry : param.entrySet()) {
							sb.append("--");
							sb.append(BOUNDARY);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\""
									+ entry.getKey() + "\"\r\n\r\n");
							sb.append(entry.getValue());
							sb.append("\r\n");
						}
						// 发送表头内容
						DataOutputStream dos = new DataOutputStream(
								con.getOutputStream());
						dos.write(sb.toString().getBytes());

						dos.writeBytes("--" + BOUNDARY + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"hello\"; filename=\"a.txt\"\r\n"
								+ "Content-Type: text/plain\r\n\r\n");

						// 发送文件数据
						FileInputStream fis = new FileInputStream(
								logFile.getAbsolutePath());
						byte buffer[] = new byte[1024];
						int cnt = 0;
						while ((cnt = fis.read(buffer)) != -1) {
							dos.write(buffer, 0, cnt);
						}

						// 发送结束符
						dos.writeBytes("\r\n");
						dos.writeBytes("--" + BOUNDARY + "--\r\n");
						dos.flush();
						fis.close();
						// 读取UPLoad中返回的信息String
						InputStream is = con.getInputStream();
						InputStreamReader resultreader = new InputStreamReader(
								is, "utf-8");
						// 获取文件上次后生成的文件上次路径
						BufferedReader br = new BufferedReader(resultreader);
						String result = br.readLine();
						JSONObject json = new JSONObject(result);
						String code = json.optString("code");
						if (code != null && "1".equals(code.trim())) {
							String fileurl = parseFileUrl(result);
							LogUtil.debug("UploadLog", "fileurl = " + fileurl);
							if (StringUtil.isValid(fileurl)) {
								// uploadContent only queues its request, so the flag is cleared
								// before the server answers and 104 or 105 arrives later from its
								// listeners; the error log is not truncated on this path.
								uploadContent(fileurl);
								uploading = false;
							} else {
								handler.sendEmptyMessage(105);
								uploading = false;
							}
						} else {
							handler.sendEmptyMessage(105);
							uploading = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(105);
						uploading = false;
					}
				}
			}.start();
		}
	}
}
