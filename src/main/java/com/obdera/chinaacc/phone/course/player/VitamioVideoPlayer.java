/*
 * Plays course video through the Vitamio MediaPlayer, with the same load, proxy and retry flow as
 * the platform player. loadVideo either starts the ProxyThread and lets pollHandler poll every 50
 * ms until Encode.isRun() returns 1, or decodes the file and prepares it at once. Callbacks update
 * the inherited prepared, seeking and playing flags and notify the listener. A stored chrominance
 * preference sets the surface pixel format when the player is created and the video chroma after
 * each prepareAsync. The layout follows the player's reported aspect ratio, and the playback speed
 * can be changed.
 */
package com.obdera.chinaacc.phone.course.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.player.controller.PlaybackController;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.encode.Encode;
import com.obdera.encode.ProxyThread;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.io.IOException;

/**
 * Vitamio播放器
 */
public class VitamioVideoPlayer extends
		com.obdera.classroom.cdelplayer.ClassroomPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private MediaPlayer mediaPlayer;
	/**
	 * Native video size, read from the player in adjustVideoSize and used as the surface buffer
	 * size.
	 */
	private int videoWidth, videoHeight;
	protected boolean autoStart = true;

	@Override
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	private String videoPath = ""; // 当前播放视频
	/**
	 * Set only just before a reload after an error; once it is true, loadVideo skips the proxy and
	 * cleanup re-encodes currentPath.
	 */
	private boolean retried = false;
	private String currentPath = "";// 当前播放路径
	/**
	 * Bound to the Looper of the constructing thread; message 0 re-posts itself every 50 ms until
	 * the proxy reports running, then prepares the player from videoPath.
	 */
	private Handler pollHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (Encode.isRun() == 1) {
					LogUtil.info("AVPlayUIOfVitamio", "proxy is run");
					prepareMediaPlayer();
					try {
						mediaPlayer.setDisplay(surface);
						mediaPlayer.setDataSource(videoPath);
						mediaPlayer.prepareAsync();
						// The chroma is chosen after prepareAsync: a negative preference lets
						// CPUUtils pick, 1 selects RGBA, and any other value selects RGB565.
						if (AppPreferences.getInstance().getChrominance() < 0)// 兼容
							CPUUtils.setVideoChroma(mediaPlayer);
						else if (AppPreferences.getInstance().getChrominance() == 1)
							mediaPlayer.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGBA);
						else
							mediaPlayer.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					pollHandler.sendEmptyMessageDelayed(0, 50);
				}
				break;
			}
		}
	};

	private ProxyThread encodeHelper;
	private PlaybackController courseInfo;

	public VitamioVideoPlayer(Activity activity, int videoStatus,
			PlaybackController courseInfo) {
		super(activity, videoStatus);
		this.activity = activity;
		this.courseInfo = courseInfo;
		encodeHelper = new ProxyThread(activity);

	}

	/**
	 * 快进
	 * 
	 */
	@Override
	public void seekAndResume(int msec) {
		if (mediaPlayer != null) {
			if (msec > 1 && msec < mediaPlayer.getDuration()) { // 视频开始或结束位置时不出现上次播放位置提示
				mediaPlayer.seekTo(msec);
				ToastUtil.showMessageRes(activity.getApplicationContext(),
						R.string.player_tip_lastposition);
			}
			// A false autoStart skips play() once and resets the flag to true; onComplete is sent
			// whenever a player exists.
			if (autoStart)
				play();
			else
				autoStart = true;
			if (listener != null)
				listener.onComplete();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (prepared && mediaPlayer != null && msec >= 0) {
			seeking = true;
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void play() {
		if (prepared && mediaPlayer != null && !stopped) {
			playing = true;
			mediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (prepared && mediaPlayer != null) {
			playing = false;
			mediaPlayer.pause();
		}
	}

	@Override
	public void stop() {
		if (mediaPlayer != null) {
			// stop is called only when the player was prepared. The player is released and the
			// reference is dropped in either case.
			if (prepared) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// The flags are cleared only inside this block, so with no player they keep their
			// values, while releaseResources still runs.
			released = false;
			seeking = false;
			prepared = false;
			playing = false;
			mediaPlayer = null;
		}
		releaseResources();
	}

	@Override
	public void releaseResources() {
		// Proxy mode stops the proxy and, after a retry, re-encodes currentPath when isEncode
		// reports 0; otherwise course status 1 deletes cwareId/videofile.mp4.
		if (PlayerConfig.isProxyPlay()) {
			encodeHelper.stopProxy();
			if (retried && Encode.isEncode(currentPath) == 0) {
				LogUtil.info(
						"AVPlayUIOfVitamio",
						"encodefile4self ret is:"
								+ Encode.Encodefile4self(currentPath,
										DeviceIdUtil.getDeviceId(activity)));
			}
		} else {
			if (courseInfo.getStatus() == 1)
				FileUtil.deleteFile(courseInfo.getCwareId() + File.separator
						+ "videofile.mp4");
		}
	}

	@Override
	public void prepareMediaPlayer() {
		if (mediaPlayer == null) {
			// Vitamio.isInitialized is called before the first player is built; its result is not
			// checked.
			Vitamio.isInitialized(activity);
			mediaPlayer = new MediaPlayer(activity);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);

			// The surface pixel format follows the same chrominance preference: a negative value
			// lets CPUUtils choose, 1 sets format 1, and anything else sets format 4.
			if (AppPreferences.getInstance().getChrominance() < 0)// 兼容
				CPUUtils.setPixelFormat(surface);
			else
				surface.setFormat(AppPreferences.getInstance().getChrominance() == 1 ? 1
						: 4);
		} else {
			boolean isPlaying = false;
			try {
				// If isPlaying throws, the old instance is released and replaced by a new one
				// with its listeners attached.
				isPlaying = mediaPlayer.isPlaying();// 有可能报错 java.lang.IllegalStateException
			} catch (IllegalStateException e) {
				mediaPlayer.release();
				mediaPlayer = null;
				prepareMediaPlayer();
				return;
			}

			// A reused player is stopped if it is playing and always reset, which returns it to
			// the idle state that setDataSource needs.
			if (isPlaying) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			} else {
				mediaPlayer.reset();
			}
		}
	}

	@Override
	public void adjustVideoSize(int surfaceWidth, int surfaceHeight) {

		if (mediaPlayer != null) {
			LogUtil.info("AVPlayUIOfVitamio", "onVideoSizeChanged..........");
			// The video size comes from the player, not from the callback; the dimensions passed
			// in are the target area.
			float videoRatio = mediaPlayer.getVideoAspectRatio();
			videoHeight = mediaPlayer.getVideoHeight();
			videoWidth = mediaPlayer.getVideoWidth();
			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			Log.i("AVPlayUIOfVitamio", "windowWidth==" + surfaceWidth + "    windowHeight=="
					+ surfaceHeight);
			float surfaceRatio = (float) surfaceWidth / surfaceHeight;
			if (!(0 <= 0.01f)) {
				videoRatio = 0f;
			}
			// Letterboxes the video into the target area. A 1920x1080 area (ratio 1.78) with video
			// ratio 1.33 gets width 1080*1.33 = 1440 and height 1080. A 1080x1920 area (ratio
			// 0.5625) with video ratio 1.78 gets width 1080 and height 1080/1.78 = 607.
			if (surfaceRatio < videoRatio)
				lp.width = surfaceWidth;
			else
				lp.width = (int) (surfaceHeight * videoRatio);

			if (surfaceRatio > videoRatio)
				lp.height = surfaceHeight;
			else
				lp.height = (int) (surfaceWidth / videoRatio);
			videoView.setLayoutParams(lp);
			// The surface buffer is fixed at the video's own pixel size, while the layout params
			// scale the view.
			videoView.getHolder().setFixedSize(videoWidth, videoHeight);
		}
	}

	@Override
	public void loadVideo(String path) {

		try {
			currentPath = path;

			// The proxy branch is taken only before a retry. Online playback proxies the remote
			// URL. Offline playback encodes the file when a key file is present, deleting the key
			// file afterwards, or when isEncode reports 0, and then serves the local file through
			// the proxy.
			if (PlayerConfig.isProxyPlay() && !retried) {
				encodeHelper.setOnline(onlinePlay);
				if (onlinePlay) {
					encodeHelper.setOnlineUrl(StringUtil.getOnlineUrl(path));
					encodeHelper.startProxy();
					path = StringUtil.getOnlineProxyUrl(path);
				} else {
					File keyfile = new File(StringUtil.getKeyFilePath(path));
					if (keyfile.exists() && !isFileInvalid(path)) {
						Encode.Encodefile4self(path, DeviceIdUtil.getDeviceId(activity));
						if (!keyfile.delete()) {
							LogUtil.error("AVPlayUIOfVitamio", "delete key file error");
						}
					}
					if (Encode.isEncode(path) == 0)
						LogUtil.info(
								"AVPlayUIOfVitamio",
								"encodefile4self ret is:"
										+ Encode.Encodefile4self(currentPath,
												DeviceIdUtil.getDeviceId(activity)));
					encodeHelper.setLocalPath(DeviceIdUtil.getDeviceId(activity));
					path = StringUtil.getLocalProxyUrl(path);
					encodeHelper.startProxy();
				}
				// Preparation is left to pollHandler, and the return skips the direct preparation
				// below.
				videoPath = path;
				pollHandler.sendEmptyMessageDelayed(0, 50);
				return;
			}
			// Without the proxy, a file that isEncode reports as 1 is decoded in place and then
			// played from its own path.
			int encodeState = Encode.isEncode(path);
			if (encodeState == 1) {
				LogUtil.info("AVPlayUIOfVitamio",
						"decodefile ret is:"
								+ Encode.Decodefile(path,
										DeviceIdUtil.getDeviceId(activity)));
			} else {
				LogUtil.info("AVPlayUIOfVitamio", "decodefile ret is" + encodeState);
			}
		} catch (Exception e) {
			// Errors above are only logged; control falls through to direct preparation with path
			// as it stands at that point.
			e.printStackTrace();
			LogUtil.error("AVPlayUIOfVitamio", e.toString());
		}
		try {
			prepareMediaPlayer();
			mediaPlayer.setDisplay(surface);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			if (AppPreferences.getInstance().getChrominance() < 0)// 兼容
				CPUUtils.setVideoChroma(mediaPlayer);
			else if (AppPreferences.getInstance().getChrominance() == 1)
				mediaPlayer.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGBA);
			else
				mediaPlayer.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			if (listener != null)
				listener.onSeekTo(4100);
		}
	}

	/**
	 * Vitamio 媒体信息
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		Log.i("AVPlayUIOfVitamio", "onInfo" + what);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 701：开始缓冲
			if (listener != null)
				listener.onVolumeChanged(0);// 开始加载为0%
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 702:视频加载完成
			if (listener != null)
				listener.onVolumeChanged(100);// 结束加载为100%
			break;
		case 1:
			ToastUtil.showMessage(activity,
					activity.getString(R.string.player_load_net_check));
			break;
		}
		return false;
	}

	/**
	 * 快进缓冲
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Clears the flag that seekTo set, then reports onStop and a 100 load level.
		seeking = false;
		if (listener != null)
			listener.onStop();
		if (listener != null)
			listener.onVolumeChanged(100); // 直接加载100%
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The reported width and height are ignored; the display size is passed as the target
		// area, and adjustVideoSize reads the video size from the player.
		adjustVideoSize(activity.getWindowManager().getDefaultDisplay()
				.getWidth(), activity.getWindowManager().getDefaultDisplay()
				.getHeight());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only a complete buffer, at percent 100, is forwarded; partial progress is dropped.
		if (listener != null && percent == 100)
			listener.onVolumeChanged(100);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.error("AVPlayUIOfVitamio", "onError.........." + what);
		try {
			if (what == 1) {
				if (listener != null)
					listener.onSeekTo(-2);
				// stop() clears prepared, so only course status 1 without a pause leads into the
				// next branch; anything else goes to retryPlay.
				stop();
				if (((courseInfo.getStatus() == 1) && !paused)
						|| this.prepared) {
					// With a listener set, this branch reports onSeekTo(0) without reloading; the
					// reload with retried set runs only when no listener exists.
					if (listener != null)
						listener.onSeekTo(0);
					else {
						retried = true;
						loadVideo(currentPath);
					}
				} else {
					retryPlay();
				}

			} else {
				if (listener != null)
					listener.onSeekTo(4100);
			}

		} catch (Exception e) {
			LogUtil.error("AVPlayUIOfVitamio", e.toString());
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.info("AVPlayUIOfVitamio", "onPrepared..........");
		prepared = true;
		if (listener != null)
			listener.onPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.info("AVPlayUIOfVitamio", "onCompletion..........");
		// stop() releases the player and the proxy resources before resetEncodeFile clears the
		// playback flags and re-encodes a retried path.
		completed = true;
		stop();
		resetEncodeFile();
		if (listener != null)
			listener.onPause();
	}

	@Override
	public void setPlaybackRate(float rate) {
		if (mediaPlayer != null)
			mediaPlayer.setPlaybackSpeed(rate);
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		// Requires a player to exist, that is after loadVideo and before stop, since mediaPlayer
		// is used here without a null check.
		mediaPlayer.setPlaybackSpeed(speed);
	}

	@Override
	public int getDuration() {
		// Returns 0 when no player exists; the cast to int holds durations up to about 24.8 days
		// in milliseconds.
		return mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void resetEncodeFile() {
		// The base reset runs first, then the playback flags are cleared; a retried path that
		// isEncode reports as 0 is re-encoded.
		super.resetEncodeFile();
		playing = false;
		prepared = false;
		seeking = false;
		if (retried && Encode.isEncode(currentPath) == 0) {
			LogUtil.info("AVPlayUIOfVitamio", "encodefile4self ret is:"
					+ Encode.Encodefile4self(currentPath,
							DeviceIdUtil.getDeviceId(activity)));
		}
	}

	@Override
	protected void onPlayError() {
		// The first failure sets retried and reloads currentPath without the proxy; once retried
		// is set, a listener gets onSeekTo(0). stop() has cleared prepared, so the reload needs
		// course status 1 and no pause.
		stop();
		if (((courseInfo.getStatus() == 1) && !paused) || this.prepared) {
			if (listener != null && retried)
				listener.onSeekTo(0);
			else {
				retried = true;
				loadVideo(currentPath);
			}
		} else {
			retryPlay();
		}
	}
}
