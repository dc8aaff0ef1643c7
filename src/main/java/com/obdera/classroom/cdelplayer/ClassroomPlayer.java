/*
 * Drives course video playback for a BasePlayer subclass, either online from a built URL or from a
 * downloaded local folder. startPlay uses the domain URL directly or first asks the line server
 * for one IP; playUrl arms a timeout on timeoutHandler and calls loadVideo, and a timeout with
 * nothing playing calls the subclass's onPlayError. retryPlay steps through fallbacks: the
 * specified IP, the saved domain URL, then each entry of a cached '#'-separated IP list, indexed
 * by ipIndex. Local play checks both the sdcard0 and sdcard1 paths, re-encodes the file for this
 * device when needed, and downloads it again if decryption fails.
 */
package com.obdera.classroom.cdelplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.VolleyErrorHelper;
import com.obdera.baseplayer.BasePlayer;
import com.obdera.classroom.ClassroomStrings;
import com.obdera.classroom.cdelplayer.request.IpListRequest;
import com.obdera.classroom.cdelplayer.request.ServerIpRequest;
import com.obdera.classroom.cdelplayer.util.NetStateChecker;
import com.obdera.classroom.cdelplayer.util.PlayUrlUtil;
import com.obdera.classroom.cdelplayer.util.VideoFileVerifier;
import com.obdera.classroom.cwarepackage.CwareInfo;
import com.obdera.classroom.cwarepackage.download.DownloadUrls;
import com.obdera.classroom.cwarepackage.download.StreamDownloadTask;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import javax.crypto.BadPaddingException;

public abstract class ClassroomPlayer extends BasePlayer {
	protected CwareInfo courseWare;
	private final int sourceType = 1;
	protected boolean paused = false;
	/**
	 * Raw '#'-separated reply from IpListRequest; once stored, fetchIpList reuses it instead of
	 * asking again, and onNetworkUnavailable uses its length to tell whether every IP has been
	 * tried.
	 */
	private String ipListCache;
	protected boolean proxyEnabled = true;
	
	/**
	 * 指定的IP
	 */
	private String specifiedIp;
	private String logTag = "CdelBasePlayer";
	/**
	 * 最后一次播放的Url
	 */
	public String lastUrl = "";
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	
	/**
	 * 当前正在回放的Url，不一定是调用者传入的Url
	 */
	protected String currentUrl = "";
	/**
	 * 当前Ip的索引
	 */
	protected int ipIndex = 0;
	/**
	 * Address handed to ServerIpRequest in IP mode; set it through setLineUrl before calling
	 * startPlay while domain play is off.
	 */
	protected String lineUrl = "";

	public void setLineUrl(String lineUrl) {
		this.lineUrl = lineUrl;
	}
	protected int defaultLine = 1;

	protected ClassroomPlayer(Activity act, int playType) {
		super(act, playType);
	}

	

	/**
	 * 开始播放指定URL
	 */
	protected void startPlay(final String cwareId, final String videoId) {
		// Without a network nothing is requested: playback stops and the listener receives 4097.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			stop();
			if (listener != null) {
				listener.onSeekTo(4097);
			}
			return;
		}
		// The timestamp is taken once, so the URL built on success and the fallback URL built on
		// error carry the same time.
		final String now = DateUtil.formatDateTime(new Date());

		/**
		 * 走域名直接播放
		 */
		if(PlayerConfig.isPlayVideoDomain()){
			// Domain mode skips the IP lookup; lastUrl keeps the URL so retryPlay can replay it
			// once.
			currentUrl = PlayUrlUtil.buildPlayUrl(cwareId, videoId, "", now);
			lastUrl = currentUrl;
			playUrl(currentUrl);
		}else{

			/**
			 * 走ip播放，先请求指定服务器的单个ip
			 */
			ServerIpRequest request = new ServerIpRequest(lineUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String rep) {
							// The reply has the form "ip#extIp": the first part is the IP to try
							// first, and the second, if present, goes into the URL. An empty reply
							// splits into one empty element, so specifiedIp stays empty and the
							// plain built URL plays.
							String[] array = rep.split("#");
							if (array.length > 0) {
								specifiedIp = array[0];
								String extIp = array.length > 1 ? array[1] : "";
								currentUrl = PlayUrlUtil.buildPlayUrl(cwareId, videoId, extIp, now);
								lastUrl = currentUrl;
								if (StringUtil.isNotEmpty(specifiedIp)) {
									String newUrl = StringUtil.replaceIp(currentUrl, specifiedIp);
									LogUtil.info(logTag, "优先请求指定ip，地址" + newUrl);
									playUrl(newUrl);
									// Cleared after one use, so a later retryPlay skips it and
									// goes on to lastUrl.
									specifiedIp = "";
								} else {
									playUrl(currentUrl);
									LogUtil.info(logTag, "优先请求指定ip，地址" + currentUrl);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String msg =  VolleyErrorHelper.getMessage(error, activity);
							LogUtil.error(logTag, msg + "获取单个IP失败");
							//获取失败，再播放原有地址
							String url = PlayUrlUtil.buildPlayUrl(cwareId, videoId, "", now);
							playUrl(url);
						}
					});
			// 3 * 1000 ms request timeout, zero retries, backoff multiplier 1.
			request.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0, 1));
			BaseApplication.getInstance().addRequest(request, logTag);
		}
	}

	/**
	 * 初始化加载，播放网络视频
	 */
	private void playUrl(final String url) {
		// onlinePlay is set before resetEncodeFile so that call deletes nothing; currentUrl is
		// updated even when the activity check below returns early.
		onlinePlay = true;
		resetEncodeFile();
		currentUrl = url;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (StringUtil.isEmpty(url)) {
			// The listener is called directly here, so it must already be set; an empty URL
			// reports -1.
			listener.onSeekTo(-1);
			LogUtil.error(logTag, "播放地址是空的" + url);
			return;
		}


		// The checker receives the URL and reports through one of the two callbacks below.
		NetStateChecker checker  = new NetStateChecker(url){

			@Override
			protected void onNetworkAvailable() {
				try {
					// 超过25秒按播放出错处理
					timeoutHandler.removeMessages(1);
					// The pending timeout was removed just above, so a single check stays queued;
					// 25 * 1000 ms is 25 s.
					timeoutHandler.sendEmptyMessageDelayed(1, 25 * 1000);
					loadVideo(url);
				} catch (Exception e) {
					LogUtil.error(logTag, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			protected void onNetworkUnavailable() {
				// While something is playing, a failed reachability check is ignored.
				if (isPlaying()) {
					return;
				}
				// An ipIndex above zero means the IP list is being walked: once ipIndex has passed
				// the last entry, playback stops with 4100 instead of retrying. Example: list
				// "A#B" with ipIndex 2 gives 2 >= 2, so the listener receives 4100.
				if (ipIndex > 0 && StringUtil.isNotEmpty(ipListCache)) {
					String[] ips = ipListCache.split("#");
					if (ipIndex >= ips.length) {
						stop();
						if (listener != null) {
							listener.onSeekTo(4100);
						}
					} else {
						onPlayError();
					}
				} else {
					onPlayError();
				}
			}
		};
		// Routes the volume keys to the music stream; this runs whether or not the URL loads.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);	}

		

	/**
	 * 判断videoFile.mp4前100字节中非零字节是否超过80%
	 */
	protected boolean isFileInvalid(String encodeFilePath) {
		boolean wrongFile = false;
		try {
			RandomAccessFile encodeRandomAccessFile = new RandomAccessFile(
					new File(encodeFilePath), "r");
			byte[] bytes = new byte[100];
			// If the file is shorter than 100 bytes, the unread slots keep the 0 they got when the
			// array was created and are counted as zeros.
			encodeRandomAccessFile.read(bytes, 0, 100);
			int zeroCount = 0;
			for (int j = 0; j < 100; j++) {
				if (bytes[j] == 0) {
					zeroCount++;
				}
			}
			encodeRandomAccessFile.close();
			// True when fewer than 20 of the 100 bytes are zero, that is, more than 80 are
			// non-zero. Example: 15 zeros gives true and 20 zeros gives false. In proxy mode,
			// playLocal loads a file that gives true directly.
			wrongFile = (zeroCount < 20) ? true : false;
		} catch (IOException e) {
			// A missing or unreadable file also yields true.
			wrongFile = true;
			e.printStackTrace();
		}
		return wrongFile;
	}
	

	
	/**
	 * Runs on its own Thread, started from playLocal, to fetch currentUrl into localVideoPath for
	 * this device, then plays the local copy on that same thread; a false prepareDownload or any
	 * exception reports -4.
	 */
	protected Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			// 单开线程下载，完成后回放本地文件
			String deviceID=DeviceIdUtil.getDeviceId(activity);
			StreamDownloadTask task = new StreamDownloadTask(currentUrl,localVideoPath,deviceID);
			try {
				if (task.prepareDownload()) {
					playLocal(courseWare, localVideoPath);
				} else if (listener != null) {
					listener.onSeekTo(-4);
				}
			} catch (Exception e) {
				LogUtil.info(logTag, String.valueOf(e.getMessage()));
				if (listener != null) {
					listener.onSeekTo(-4);
				}
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs this player. Message 1 is the playback timeout, armed by playUrl (25 s) and by
	 * playLocal (2 s or 3 s); when it fires and nothing is playing, onPlayError runs.
	 */
	protected Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 音视频网络请求超时错误处理
				if (!isPlaying()) {
					onPlayError();
				}
				break;
			}
		}
	};
	

	/**
	 * 播放出错的处理
	 */
	protected abstract void onPlayError();

	/**
	 * 本地加载
	 * 
	 */
	private void playLocal(CwareInfo courseWare, String localPath) {
		// Cleared first, so resetEncodeFile below can delete the local file in non-proxy mode.
		onlinePlay = false;
		if(!checkLocalFile(localPath)) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
		return;
		}
		// The device id is required here because it is the key for both re-encoding and
		// verification.
		String deviceID = DeviceIdUtil.getDeviceId(activity);
		if (StringUtil.isEmpty(localPath) || StringUtil.isEmpty(deviceID)) {
			ToastUtil.show(activity.getApplicationContext(), "读取下载课件失败！");
			return;
		}
		String encodeFile = localPath + File.separator + "videofile.mp4";
		try {
			// 解码后视频，重新加密
			if(Encode.isEncode(encodeFile) ==0){
				int re = Encode.Encodefile4self(encodeFile,DeviceIdUtil.getDeviceId(activity));
				LogUtil.info(logTag, "encodefile4self ret is:"+re);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (PlayerConfig.isProxyPlay()) {
			File encodedFile = new File(encodeFile);
			// 假如sd0 存在下载好的视频就用，如果不存在，就用sd1的文件
			if (!encodedFile.exists()) {
				// Falls back to the other storage volume; encodeFile follows the switched path.
				if (localPath.contains("sdcard0")) {
					localPath = localPath.replace("sdcard0", "sdcard1");
				} else if (localPath.contains("sdcard1")) {
					localPath = localPath.replace("sdcard1", "sdcard0");
				}
				encodeFile = localPath + File.separator + "videofile.mp4";
			}
			// With fewer than 20 zero bytes in the header, the file is loaded directly under a 2 s
			// timeout; otherwise it is verified first.
			if (isFileInvalid(encodeFile)) {
				LogUtil.info(logTag, "video is new proxyFile");
				activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				try {
					timeoutHandler.removeMessages(1);
					timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 2);
					loadVideo(encodeFile);
				} catch (Exception e) {
					LogUtil.error(logTag, e.toString());
					e.printStackTrace();
				}
			} else {
				LogUtil.info(logTag, "video is old File");
				try {
					// While proxy mode stays on, resetEncodeFile deletes nothing here.
					resetEncodeFile();

					if (VideoFileVerifier.verifyVideoFile(activity, localPath, deviceID)) {
						activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
						try {
							timeoutHandler.removeMessages(1);
							timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 3);
							loadVideo(localPath + File.separator + "videofile.mp4");
						} catch (Exception e) {
							LogUtil.error(logTag, e.toString());
							e.printStackTrace();
						}
					}
				} catch (BadPaddingException e) {
					e.printStackTrace();
					LogUtil.error(logTag, "读取下载课件失败！" + e.toString());
					// 如果解密失败
					if (NetworkUtil.isNetworkAvailable(activity)) {
						currentUrl = DownloadUrls.buildMediaUrlSimple(courseWare,
								courseWare.getPlayType(), "");
						LogUtil.info(logTag, currentUrl);
						Thread th = new Thread(downloadTask);
						th.start();
					} else {
						ToastUtil.show(activity, ClassroomStrings.StringIds.player_error_not_found_decrypt_file);
					}
				} catch (IOException e) {
					LogUtil.error(logTag, e.toString());
					ToastUtil.show(activity, ClassroomStrings.StringIds.player_error_not_found_file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// 非代理模式，播放前删除本地可能存在的损坏文件
			resetEncodeFile();
			// Because onlinePlay was cleared at the top, resetEncodeFile has just asked FileUtil
			// to delete courseWare's videofile.mp4 on the unswapped path; the existence check and
			// volume swap below run after that.
			try {
				if (!new File(localPath + File.separator + "videofile.mp4").exists()) {
					if (localPath.contains("sdcard0")) {
						localPath = localPath.replace("sdcard0", "sdcard1");
					} else if (localPath.contains("sdcard1")) {
						localPath = localPath.replace("sdcard1", "sdcard0");
					}
				}

				if (VideoFileVerifier.verifyVideoFile(activity, localPath, deviceID)) {
					activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					try {
						timeoutHandler.removeMessages(1);
						timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 3);
						loadVideo(localPath + File.separator + "videofile.mp4");
					} catch (Exception e) {
						LogUtil.error(logTag, e.toString());
						e.printStackTrace();
					}

				}
			} catch (BadPaddingException e) {
				e.printStackTrace();
				LogUtil.error(logTag, "读取下载课件失败！" + e.toString());
				// 如果解密失败
				if (NetworkUtil.isNetworkAvailable(activity)) {
					currentUrl = DownloadUrls.buildMediaUrlSimple(courseWare,
							courseWare.getPlayType(), "");
					LogUtil.info(logTag, currentUrl);
					Thread th = new Thread(downloadTask);
					th.start();
				} else {
					ToastUtil.show(activity, ClassroomStrings.StringIds.player_error_not_found_decrypt_file);
				}
			} catch (IOException e) {
				LogUtil.error(logTag, e.toString());
				ToastUtil.show(activity, ClassroomStrings.StringIds.player_error_not_found_file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新尝试播放
	 */
	public void retryPlay() {
		// Each branch uses up its source: specifiedIp and lastUrl are cleared after one use, so
		// successive calls try the specified IP, then lastUrl, then the IP list. After a
		// successful startPlay specifiedIp is already empty, so the first retry replays lastUrl
		// and the second calls fetchIpList.
		String tempUrl="";
		if (StringUtil.isNotEmpty(specifiedIp)) {
			tempUrl = StringUtil.replaceIp(currentUrl, specifiedIp);
			LogUtil.info(logTag, "ip地址=" +tempUrl);
			playUrl(tempUrl);
			specifiedIp = "";
		} else if (StringUtil.isNotEmpty(lastUrl)) {
			tempUrl=lastUrl;
			playUrl(tempUrl);
			LogUtil.info(logTag, "走域名，ip地址="+tempUrl);
			lastUrl = "";
		} else {
			fetchIpList();
		}
	}

	/**
	 * 尝试获取服务器列表，并调用回调函数。 如果前面已经获取过有效的IP列表并保存下来，则直接使用
	 */
	private void fetchIpList() {
		// Without a network, playback stops and the listener receives 4097.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			stop();
			if (listener!=null) {
				listener.onSeekTo(4097);
			}
		}
		String deviceId = DeviceInfo.getDeviceId(activity);
		// A cached list is reused; otherwise the reply is cached before its first entry is tried,
		// and a request error stops playback with 4099.
		if (StringUtil.isNotEmpty(ipListCache)) {
			tryIpListItem(ipListCache);
		} else {
			IpListRequest ipListRequest = new IpListRequest(deviceId,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String rep) {
							ipListCache = rep;
							tryIpListItem(rep);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String msg =  VolleyErrorHelper.getMessage(error, activity);
							LogUtil.error(logTag, msg + "获取IP列表失败");
							stop();
							if (listener!=null) {
								listener.onSeekTo(4099);
							}
						}
					});
			BaseApplication.getInstance().addRequest(ipListRequest, logTag);
		}
	}

	/**
	 * Substitutes the IP at ipIndex into currentUrl, advances ipIndex, and plays the result;
	 * playUrl has set currentUrl to the URL of the previous attempt, so each step swaps the IP in
	 * that URL. Example: "A#B" plays A (ipIndex becomes 1), then B (2), and a third call stops
	 * with 4100. An empty reply stops with 4099.
	 */
	protected void tryIpListItem(String rep) {
		if (StringUtil.isNotEmpty(rep)) {
			LogUtil.info(logTag, rep);
			String[] ips = rep.split("#");
			if (ipIndex < ips.length) {
				String currentIp = ips[ipIndex];
				String url = StringUtil.replaceIp(currentUrl, currentIp);
				ipIndex++;
				LogUtil.info(logTag, "第" + ipIndex + "次ip，地址" + url);
				playUrl(url);
			} else {
				stop();
				if (listener!=null) {
					listener.onSeekTo(4100);
				}
			}
		} else {
			stop();
			if (listener!=null) {
				listener.onSeekTo(4099);
			}
		}
	}

	
	
	
	
	/**
	 * 播放器初始化与创建
	 * 
	 */
	public void loadVideo(CwareInfo courseware, boolean live, String url, String videoId) {
		// Stored before anything else, because resetEncodeFile and downloadTask later read
		// courseWare and localVideoPath.
		courseWare = courseware;
		localVideoPath = courseware.getLocalPath();
		currentUrl = url;
		// Once the player is released, the call does nothing.
		if (!released) {
			initPlayer();
			prepared = false;
			// 播放网络视频
			if (live) {
				// An empty URL reports -6 instead of starting playback.
				if (StringUtil.isNotEmpty(currentUrl)) {
					startPlay(currentUrl, videoId);
				} else {
					if (listener != null) {
						listener.onSeekTo(-6);
					}
				}

			} else if (checkLocalFile(localVideoPath)) {// 播放本地
				LogUtil.info(logTag, "从本地加载音视频");
				playLocal(courseware, localVideoPath);
			}
		}

	}
	

	/**
	 * Returns true when the folder exists and holds videofile.mp4, or when the file exists under
	 * the sdcard0/sdcard1 swapped path; the swap stays inside this method, so callers repeat it
	 * themselves. Reports -1 for an empty path and -6 for a missing folder or file; an exception
	 * is logged and yields false.
	 */
	public boolean checkLocalFile(String localPath) {
		boolean result = false;

		try {

			if (StringUtil.isNotEmpty(localPath)) {
				File localFolder = new File(localPath);
				if (localFolder.exists() && localFolder.isDirectory()) {
					// 假如sd0存在下载好的视频就用，如果不存在，就用sd1的文件
					File videoFile = new File(localPath + File.separator
							+ "videofile.mp4");
					if (videoFile.exists() && videoFile.isFile()) {
						result = true;
					} else {
						if (localPath.contains("sdcard0")) {
							localPath = localPath.replace("sdcard0", "sdcard1");
						} else if (localPath.contains("sdcard1")) {
							localPath = localPath.replace("sdcard1", "sdcard0");
						}
						videoFile = new File(localPath + File.separator
								+ "videofile.mp4");
						if (videoFile.exists() && videoFile.isFile()) {
							result = true;
						} else {
							if (listener != null) {
								listener.onSeekTo(-6);
							}
						}
					}

				} else {
					if (listener != null) {
						listener.onSeekTo(-6);
					}
				}

			} else {
				if (listener != null) {
					listener.onSeekTo(-1);
				}
			}
		} catch (Exception e) {
			LogUtil.error(logTag, e.toString());

		}
		return result;
	}
	
	
	
	/**
	 * 删除本地可能存在的损坏文件
	 */
	public void resetEncodeFile() {
	    // 非代理模式，删除本地可能存在的损坏文件
		if (!PlayerConfig.isProxyPlay() && !onlinePlay) {
			// Reads courseWare, so loadVideo must have run first; only the unswapped local path is
			// targeted.
			LogUtil.info(logTag, "reset file to encode");
			FileUtil.deleteFile(courseWare.getLocalPath()+File.separator+"videofile.mp4");
		}
	}
	
	
	

	
	
	
	

}
