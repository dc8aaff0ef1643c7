/*
 * Downloads a lecture paper and its time points into saveDir for the courseware named by
 * downloadIndex, whose first key is the cware id and second key the lecture id. Construction
 * immediately queries the newer lecture API. If that answers code "1", the paper's images are
 * localized and fetched, paper.xml is written with the device id, and the returned time list is
 * saved as timepoint.xml. Code "2" switches to the older API, whose paper is rewritten by
 * PaperHtmlUtil and then followed by a separate time-point request. Each request is skipped
 * without retry when there is no network, and failures are only logged.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.InputStreamRequest;
import com.obdera.classroom.cdelplayer.paper.PaperHtmlUtil;
import com.obdera.classroom.cdelplayer.paper.PaperTimeNode;
import com.obdera.classroom.cdelplayer.paper.PaperXmlHelper;
import com.obdera.download.down.DownloadIndex;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StreamUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperDownloader {
	/**
	 * Sent only to the older API, as "pathurl", and also handed to PaperHtmlUtil when that API's
	 * paper is rewritten.
	 */
	private String pathUrl;
	private DownloadIndex downloadIndex;
	private Context context;
	/**
	 * Directory that receives paper.xml, timepoint.xml and the downloaded images.
	 */
	private String saveDir;

	public PaperDownloader(Context context, String pathUrl,
			DownloadIndex downloadIndex, String saveDir) {
		this.context = context;
		this.pathUrl = pathUrl;
		this.downloadIndex = downloadIndex;
		this.saveDir = saveDir;
		requestNewLecture();
	}

	private void requestNewLecture() {
		LogUtil.info("DownloadPaper", "请求新讲义");
		if (!NetworkUtil.isConnected(context)) {
			return;
		}
		// The id is encoded before signing, so the MD5 covers the encoded form, which is the same
		// value sent as "id".
		final String id = StringUtil.encode(downloadIndex.getSecondKey());
		final String cwareId = downloadIndex.getFirstKey();
		String keyTime = DateUtil.formatDateTime(new Date());
		String key = Md5Util.md5Utf8(cwareId + id + keyTime + "PAPER_SIGN_KEY_PLACEHOLDER");
		Map<String, String> params = new HashMap<>();
		params.put("cwareID", cwareId);
		params.put("id", id);
		params.put("keytime", keyTime);
		params.put("key", key);

		Properties prop = ConfigManager.getInstance().getProperties();
		String url = prop.getProperty("classxapi") + "/Netwangxiao/api/GetKcjy.aspx";
		url = StringUtil.buildUrl(url, params);
		final String finalUrl = url;
		InputStreamRequest request = new InputStreamRequest(Request.Method.GET,
				url, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream is) {
				// The stream arrives here, but parsing happens on a new thread started in
				// handleLectureResponse.
				handleLectureResponse(is);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("DownloadPaper", error.toString());
				LogUtil.error("DownloadPaper", "新讲义url=" + finalUrl);
			}
		});

		// Queued on the application-wide request queue; the listeners above run when that queue
		// delivers the result.
		BaseApplication.getInstance().addRequest(request);
	}

	private void requestOldLecture() {
		LogUtil.info("DownloadPaper", "请求旧讲义");
		if (!NetworkUtil.isConnected(context)) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		String ptime = DateUtil.formatDateTime(new Date());
		// Pkey is md5Raw of a fixed prefix followed by the same Ptime sent alongside it.
		params.put("Pkey", Md5Util.md5Raw("PAPER_SALT_PLACEHOLDER" + ptime));
		params.put("Ptime", ptime);
		params.put("id", StringUtil.encode(downloadIndex.getSecondKey()));
		params.put("pathurl", pathUrl);

		Properties prop = ConfigManager.getInstance().getProperties();
		String url = prop.getProperty("classapi") + "/wangxiao/api/getKcjy.ashx";
		url = StringUtil.buildUrl(url, params);
		final String finalUrl = url;
		InputStreamRequest request = new InputStreamRequest(
				Request.Method.GET, url,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream is) {
						savePaperHtml(is);
						// The time-point request is queued right after savePaperHtml starts its
						// thread, so the two run concurrently and the time points may be written
						// before the paper.
						requestOldTimepoint();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("DownloadPaper", error.toString());
						LogUtil.error("DownloadPaper", "旧讲义url=" + finalUrl);
					}
				});

		BaseApplication.getInstance().addRequest(request);
	}

	private void requestOldTimepoint() {
		LogUtil.info("DownloadPaper", "请求旧时间点");
		if (!NetworkUtil.isConnected(context)) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		String time = DateUtil.formatDateTime(new Date());
		params.put("Pkey", Md5Util.md5Raw("PAPER_SALT_PLACEHOLDER" + time));
		params.put("Ptime", time);
		params.put("id", StringUtil.encode(downloadIndex.getSecondKey()));
		params.put("pathurl", pathUrl);

		Properties prop = ConfigManager.getInstance().getProperties();
		String url = prop.getProperty("classapi") + "/wangxiao/api/getTime.ashx";
		url = StringUtil.buildUrl(url, params);
		final String finalUrl = url;

		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream is) {
						saveTimepoint(is);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("DownloadPaper", error.toString());
						LogUtil.error("DownloadPaper", "旧时间点url=" + finalUrl);
					}
				});
		BaseApplication.getInstance().addRequest(request);
	}

	private void savePaperHtml(final InputStream stream) {
		if (stream != null) {
			new Thread() {
				@Override
				public void run() {
					Properties props = ConfigManager.getInstance().getProperties();
					String host = props.getProperty("imageapi");
					// Runs off the listener's thread because it reads the whole stream, rewrites
					// the HTML and downloads each mapped image.
					String paper = StreamUtil.readStream(stream);
					HashMap<String, Object> result = PaperHtmlUtil
							.rewritePaperWithImageMap(paper, pathUrl, saveDir, host);
					// When the rewrite returns null, nothing is downloaded or written.
					if (result != null) {
						String paperHtml = (String) result.get("html");
						HashMap<String, String> map = (HashMap<String, String>) result
								.get("map");
						Set<Map.Entry<String, String>> entrySet = map.entrySet();
						for (Map.Entry<String, String> entry : entrySet) {
							FileDownloader.download(entry.getKey(), entry.getValue());
						}

						String paperFile = saveDir + File.separator + "paper.xml";
						FileUtil.writeFile(paperFile, paperHtml,
								DeviceIdUtil.getDeviceId(context));
					}

				}
			}.start();
		}
	}

	private void saveTimepoint(InputStream stream) {
		if (stream != null) {
			// Unlike the paper, the time-point file is written on the listener's thread, with a
			// null key where paper.xml gets the device id.
			String timePoint = StreamUtil.readStream(stream);
			String timePointFile = saveDir + File.separator + "timepoint.xml";
			FileUtil.writeFile(timePointFile, timePoint, null);
		}
	}

	private void handleLectureResponse(final InputStream stream) {
		if (stream != null) {
			new Thread() {
				@Override
				public void run() {
					Map<String, Object> result = PaperXmlHelper.parseResponse(stream);
					String code = (String) result.get("code");
					// Code "1" carries both the paper and the time list; "2" falls back to the
					// older two-request flow; any other code is only logged.
					if (code.equals("1")) {
						List<PaperTimeNode> timeList = (List<PaperTimeNode>) result.get("timelist");
						String paper = (String) result.get("paper");

						HashMap<String, Object> resultMap = localizeImages(paper, saveDir);
						String localizedHtml = (String) resultMap.get("html");
						HashMap<String, String> imageMap = (HashMap<String, String>) resultMap
								.get("map");
						Set<Map.Entry<String, String>> entrySet = imageMap.entrySet();
						// Each entry maps a remote image URL to the local path that replaced it in
						// the HTML, and the image is fetched to that path.
						for (Map.Entry<String, String> entry : entrySet) {
							FileDownloader.download(entry.getKey(), entry.getValue());
						}

						String deviceId = DeviceIdUtil.getDeviceId(context);
						String paperFile = saveDir + File.separator + "paper.xml";
						FileUtil.writeFile(paperFile, localizedHtml, deviceId);

						String timepointPath = saveDir + File.separator + "timepoint.xml";
						File xml = new File(timepointPath);
						// Uses the same timepoint.xml name as the older flow, so either path
						// leaves the files in the same place.
						PaperXmlHelper.saveTimeList(timeList, xml);
					} else if (code.equals("2")) {
						requestOldLecture();
					} else {
						LogUtil.error("DownloadPaper", "讲义下载失败");
					}
				}
			}.start();
		}
	}

	public static HashMap<String, Object> localizeImages(String html, String saveDir) {
		HashMap<String, Object> result = new HashMap<>();
		HashMap<String, String> map = new HashMap<>();
		String regex = "[\"|']((http://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(html);
		while (m.find()) {
			String url = m.group(1);
			String localFilePath = map.get(url);
			if (localFilePath == null || localFilePath == "") {
				localFilePath = saveDir + "/" + Md5Util.md5Utf8(url) + ".gif";
				map.put(url, localFilePath);
			}
			html = html.replace(m.group(1), localFilePath);
		}

		result.put("html", html);
		result.put("map", map);

		return result;
	}

}
