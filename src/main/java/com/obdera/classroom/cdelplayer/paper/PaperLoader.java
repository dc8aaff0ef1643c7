/*
 * Loads a lesson's paper HTML and time nodes, trying a newer server API first, then an older one,
 * then an AES-encrypted file on disk, and reports each outcome through the PaperCallback.
 * loadPaper chooses between network and disk. requestPaper sends a Volley GET whose response and
 * error handlers both branch on isNewPaper, so that flag decides which parser runs and which
 * fallback follows. A successful network load shows the HTML at once and starts a background
 * thread that downloads its images into localDir. setPaperParams and setListener must be called
 * before loadPaper, since the URLs, disk paths and callbacks read those fields.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.InputStreamRequest;
import com.obdera.classroom.ClassroomStrings.StringIds;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StreamUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;

/**
 * 从服务器和从本地读取讲义
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PaperLoader {
	private String localDir;
	private String paperKey;
	private String paperHtml;
	private PaperCallback listener;
	private String logTag;
	private Context context;
	private String cwareId;
	private String pathUrl;
	private String lessonId;
	// True while the newer API is in use. fallbackToOldPaper and handleOldPaper clear it; reset or
	// a successful new-format response sets it again.
	private boolean isNewPaper;
	// Set when a disk load starts and cleared when loadPaper goes online; reset also clears it.
	private boolean localLoading;
	// Request URLs are built once and cached, so the signed time inside stays fixed until reset or
	// a setter replaces them.
	private String newPaperUrl;
	private String oldPaperUrl;
	private String paperUrl;
	protected Properties properties;
	private TimePointManager timePointManager;
	public PaperLoader(Context ctx, TimePointManager manager) {
		this.logTag = "PapaerBuilder";
		this.isNewPaper = true;
		localLoading = false;
		newPaperUrl = "";
		oldPaperUrl = "";
		this.properties = ConfigManager.getInstance().getProperties();
		this.context = ctx;
		this.timePointManager = manager;
	}

	public void setPaperParams(String cwareId, String pathUrl, String lessonId,
			String localDir, String paperKey) {
		this.cwareId = cwareId;
		this.pathUrl = pathUrl;
		this.lessonId = lessonId;
		this.paperKey = paperKey;
		this.localDir = localDir;
	}

	// The same listener is also passed to the injected time-point manager.
	public void setListener(PaperCallback listener) {
		this.listener = listener;
		timePointManager.setListener(listener);
	}

	public boolean isUseNewPaper() {
		return isNewPaper;
	}

	// Returns the loader to its initial new-API-first state and forces both request URLs to be
	// rebuilt on the next load.
	public void reset() {
		isNewPaper = true;
		localLoading = false;
		newPaperUrl = "";
		oldPaperUrl = "";
		paperUrl = "";
	}

	public boolean isLocalLoading() {
		return localLoading;
	}

	public boolean isCached(){
		return timePointManager != null? timePointManager.isLocal():false;
	}
	private String fetchNewPaperUrl() {
		if (StringUtil.isEmpty(newPaperUrl)) {
			String ptime = DateUtil.formatDateTime(new Date());
			// The key is an MD5 of cwareId + lessonId + the formatted current time + a fixed salt,
			// and the same time is sent alongside it as keytime.
			String key = Md5Util.md5Utf8(cwareId + lessonId + ptime
					+ "YOUR_KCJY_KEY_SALT");
			// 封装讲义接口地址
			Map<String, String> params = new HashMap<String, String>();
			params.put("cwareID", cwareId);
			params.put("id", lessonId);
			params.put("keytime", ptime);
			params.put("key", key);
			String apiUrl = ConfigManager.getInstance().getValue("classxapi")
					+ "/Netwangxiao/api/GetKcjy.aspx";
			newPaperUrl = StringUtil.buildUrl(apiUrl, params);
		}
		return newPaperUrl;
	}

	public void setNewPaperUrl(String newPaperUrl) {
		this.newPaperUrl = newPaperUrl;
	}

	private String fetchOldPaperUrl() {
		if (StringUtil.isEmpty(oldPaperUrl)) {
			Map<String, String> params = new HashMap<String, String>();
			String ptime = DateUtil.formatDateTime(new Date());
			// The older API signs only the formatted time with a fixed salt, using md5Raw rather
			// than the UTF-8 variant used for the newer API.
			params.put("Pkey", Md5Util.md5Raw("YOUR_PKEY_SALT" + ptime));
			params.put("Ptime", ptime);
			params.put("id", lessonId);
			params.put("pathurl", pathUrl);
			String apiUrl = ConfigManager.getInstance().getValue("classapi")
					+ "/wangxiao/api/getKcjy.ashx";
			this.oldPaperUrl = StringUtil.buildUrl(apiUrl, params);
		}
		return oldPaperUrl;
	}

	public void setOldPaperUrl(String oldPaperUrl) {
		this.oldPaperUrl = oldPaperUrl;
	}

	public void setPaperUrl(String paperUrl) {
		this.paperUrl = paperUrl;
	}

	/**
	 * 从本地读取讲义
	 */
	private void loadLocalPaper(final String localDir, final String key) {
		// Set synchronously, before the worker thread starts, so isLocalLoading is already true
		// when this method returns.
		localLoading = true;
		// File reading and decryption run on this thread, so listener callbacks from here arrive
		// off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Empty arguments end the thread without calling the listener.
					if (StringUtil.isEmpty(localDir) || StringUtil.isEmpty(key)) {
						return;
					}
					// The paper is read from localDir/paper.xml; a missing file reports
					// onGetPaperFail.
					File paperFile = new File(localDir + File.separator,
							"paper.xml");
					InputStream paperStream = null;
					try {
						paperStream = new FileInputStream(paperFile);
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
						LogUtil.error(logTag, context
								.getString(StringIds.player_error_not_found_paper));
						listener.onGetPaperFail();
						return;
					}
					String encryptedPaper = StreamUtil.readStream(paperStream);
					try {
						// Decryption errors are logged, not rethrown; the non-empty check below
						// then decides which callback fires.
						paperHtml = AesUtil.decrypt(key, encryptedPaper);
					} catch (BadPaddingException e1) {
						LogUtil.error(
								"FD002",
								context.getString(StringIds.player_error_decrypt_paper));
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.error(logTag, e.toString());
					}
					if (StringUtil.isNotEmpty(paperHtml)) {
						listener.onGetPaperSuccess(paperHtml);
						LogUtil.info(logTag, "读取本地讲义成功");
					} else {
						listener.onGetPaperFail();
					}
					try {
						paperStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void requestPaper(String url) {
		InputStreamRequest request = new InputStreamRequest(Request.Method.GET,
				url, new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						// isNewPaper is read when the response arrives, not when the request was
						// sent.
						if (isNewPaper) {
							handleNewPaper(response);
						} else {
							handleOldPaper(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error(logTag, "请求新讲义错误，继续请求旧讲义" + error.toString());
						// A failed new-API request falls back to the older API; a failed older
						// request goes to the disk copy.
						if (isNewPaper) {
							fallbackToOldPaper();
						} else {
							useLocalPaper();
						}
					}
				});
		LogUtil.info(logTag, "请求讲义url=" + url);
		BaseApplication.getInstance().addRequest(request, logTag);
	}

	public void loadPaper() {
		// Online, the newer API is tried first; the older URL is requested directly only if
		// building the newer one yields an empty string.
		if (NetworkUtil.isNetworkAvailable(context)) {
			localLoading = false;
			LogUtil.info(logTag, "从服务器加载讲义和时间点");
			fetchNewPaperUrl();
			if (StringUtil.isNotEmpty(newPaperUrl)) {
				requestPaper(newPaperUrl);
			} else {
				fetchOldPaperUrl();
				if (StringUtil.isNotEmpty(oldPaperUrl)) {
					requestPaper(oldPaperUrl);
				}
			}
		} else {
			LogUtil.info(logTag, "从本地加载讲义和时间点");
			// Offline with no key or no directory fails at once. Otherwise the disk paper and disk
			// time points are loaded, the latter through TimePointManager.getInstance rather than
			// the injected manager.
			if (StringUtil.isEmpty(paperKey) || StringUtil.isEmpty(localDir)) {
				LogUtil.error(logTag,
						context.getString(StringIds.global_error_params));
				listener.onGetPaperFail();
			} else {
				loadLocalPaper(this.localDir, paperKey);
				TimePointManager.getInstance(context).loadFromLocal(this.localDir, paperKey);
			}
		}
	}

	public void handleNewPaper(InputStream iStream) {
		// A null stream returns without any callback.
		if (null != iStream) {
			Map<String, Object> map = PaperXmlHelper.parseResponse(iStream);
			// parseResponse can return null, and then there is no code.
			String retCode = map != null ? (String) map.get("code") : null;
			// Only return code "1" with a non-empty paper counts as success. Any other code, a
			// null map or an empty paper falls back to the older API.
			if ("1".equals(retCode)) {
				isNewPaper = true;
				paperHtml = (String) map.get("paper");
				if (StringUtil.isNotEmpty(paperHtml)) {
					LogUtil.info(logTag, "请求新讲义成功");
					// Images download in the background while the HTML, whose image URLs are not
					// rewritten, is shown at once. Each image goes to localDir under an MD5-based
					// name.
					new Thread() {
						public void run() {
							try {
								Map<String, String> imageMap = PaperHtmlUtil
										.buildImageDownloadMap(paperHtml, localDir);
								for (Map.Entry<String, String> entry : imageMap
										.entrySet()) {
									FileDownloader.downloadFile(entry.getKey(),
											entry.getValue());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					// ---------- 显示讲义----------
					listener.onGetPaperSuccess(paperHtml);
					// The time list comes from the same response; a missing list reports
					// onTimeListFail without affecting the paper result.
					List<PaperTimeNode> list = (List<PaperTimeNode>) map
							.get("timelist");
					if (null != list) {
						listener.onTimeListSuccess(list);
					} else {
						listener.onTimeListFail();
					}
				} else {
					LogUtil.error(logTag,
							context.getString(StringIds.player_error_new_paper));
					fallbackToOldPaper();
				}
			} else {
				LogUtil.error(logTag,
						context.getString(StringIds.player_error_new_paper));
				fallbackToOldPaper();
			}
		}
	}

	public void fallbackToOldPaper() {
		// Cleared before the request so that its response goes to handleOldPaper and its failure
		// goes to the disk copy.
		isNewPaper = false;
		fetchOldPaperUrl();
		if(StringUtil.isNotEmpty(oldPaperUrl)){
			requestPaper(oldPaperUrl);
		}else{
			useLocalPaper();
		}
	}

	// Failure here is logged and then falls back to the local cache.
	public void handleOldPaper(final InputStream iStream) {
		if (null != iStream) {
			// Images in the displayed HTML are pointed at the host from the imageapi property.
			final String imagePath = this.properties.getProperty("imageapi");
			// The raw text is kept so the background thread can rewrite it a second time for local
			// paths.
			final String rawPaper = StreamUtil.readStream(iStream);
			// 处理图片路径
			paperHtml = PaperHtmlUtil.rewritePaperHtml(
					rawPaper, pathUrl, imagePath);

			if (StringUtil.isNotEmpty(paperHtml)) {
				LogUtil.info(logTag, "请求旧讲义成功并显示");
				isNewPaper = false;
				// ----------批量下载图片----------
				new Thread() {
					public void run() {
						try {
							// This rewrites the same raw text read above, this time collecting
							// the image map.
							String imagePath = properties.getProperty("imageapi");
							// 封装图片加载结果
							HashMap<String, Object> map = PaperHtmlUtil
									.rewritePaperWithImageMap(
											rawPaper,
											pathUrl, localDir, imagePath);
							if (null != map) {
								String paperStr = (String) map.get("html");
								HashMap<String, String> imageMap = (HashMap<String, String>) map
										.get("map");
								// Each remote image is saved under localDir with the numbered .gif
								// name chosen by rewritePaperWithImageMap.
								for (Map.Entry<String, String> entry : imageMap
										.entrySet()) {
									FileDownloader.downloadFile(entry.getKey(),
											entry.getValue());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				// ---------- 显示讲义----------
				listener.onGetPaperSuccess(paperHtml);
				// 下载时间点
				timePointManager.loadFromNetwork(pathUrl, lessonId, localDir, paperKey);
			} else {
				LogUtil.error(logTag,
						context.getString(StringIds.player_error_old_paper));
				useLocalPaper();
			}
		} else {
			LogUtil.error(logTag,
					context.getString(StringIds.player_error_old_paper));
			useLocalPaper();
		}
	}

	// Loads both the disk paper and the disk time points; the paper arrives asynchronously on a
	// worker thread.
	public void useLocalPaper() {
		loadLocalPaper(this.localDir, paperKey);
		TimePointManager.getInstance(context).loadFromLocal(this.localDir, paperKey);
	}
}
