/*
 * Plays course video through the platform MediaPlayer and passes its callbacks to the base
 * player's listener. In proxy mode, and only before any retry, loadVideo starts the ProxyThread
 * and stores the proxy URL in videoPath. pollHandler then waits until Encode.isRun() returns 1
 * before preparing. Otherwise loadVideo decodes an encoded file in place and prepares the given
 * path at once. onPrepared sets the inherited prepared flag that gates play, pause and seekTo.
 * stop releases the player and calls releaseResources. The retried flag, set by onError and
 * onPlayError, makes the next load skip the proxy and makes cleanup re-encode currentPath.
 */
package com.obdera.chinaacc.phone.course.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.player.controller.PlaybackController;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.encode.Encode;
import com.obdera.encode.ProxyThread;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * Android视频播放器
 */
public class AndroidVideoPlayer extends
		com.obdera.classroom.cdelplayer.ClassroomPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Null until prepareMediaPlayer creates it, and set back to null by stop, so each caller
	 * either checks for null or calls prepareMediaPlayer first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * A false value suppresses playback once: seekAndResume skips play() and sets it back to true.
	 */
	protected boolean autoStart = true;

	@Override
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	private String videoPath = ""; // 视频路径
	/**
	 * Set to true by onError and onPlayError before a reload, and nothing in this class sets it
	 * back to false, so after one retry loadVideo always bypasses the proxy.
	 */
	private boolean retried = false;// 是否重播
	private String currentPath = "";// 当前播放路径
	/**
	 * Bound to the Looper of the thread that constructs the player; message 0 is one polling step
	 * that waits for the proxy before the player is prepared from videoPath.
	 */
	private Handler pollHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (Encode.isRun() == 1) {
					LogUtil.info("AVPlayUI", "proxy is run");
					prepareMediaPlayer();
					try {
						mediaPlayer.setDisplay(surface);
						mediaPlayer.setDataSource(videoPath);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Any other result re-posts the same message, so polling continues every 50 ms
					// with no limit on attempts.
					pollHandler.sendEmptyMessageDelayed(0, 50);
				}
				break;
			}
		}
	};
	boolean ready = true;
	private ProxyThread encodeHelper;
	private PlaybackController courseInfo;// 当前课程Bean

	public AndroidVideoPlayer(Activity activity, int videoStatus,
			PlaybackController courseInfo) {
		super(activity, videoStatus);
		this.activity = activity;
		this.courseInfo = courseInfo;
		encodeHelper = new ProxyThread(activity);

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.error("AVPlayUI", "onError.........." + what);
		try {
			// An error with what == 1 stops the player and tries loading currentPath once more.
			// The retried flag makes a second failure go to listener.onSeekTo(0) instead of
			// looping. Any other error code is reported as 4100.
			if (what == 1) {
				if (listener != null)
					listener.onSeekTo(-2);
				stop();
				// stop() has just cleared prepared, so this test passes only when the course
				// status is 1 and playback is not paused; otherwise retryPlay is called.
				if (((courseInfo.getStatus() == 1) && !paused)
						|| this.prepared) {
					if (listener != null && retried)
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
			LogUtil.error("AVPlayUI", e.toString());
		}
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
		// for it.
		return true;
	}

	/**
	 * 媒体信息
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		Log.i("AVPlayUI", "onInfo" + what);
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
		seeking = false;
		if (listener != null)
			listener.onStop();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width is skipped, so adjustVideoSize never divides by it.
		if (width > 0) {
			adjustVideoSize(width, height);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.info("AVPlayUI", "onPrepared..........");
		prepared = true;
		if (listener != null)
			listener.onPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.info("AVPlayUI", "onCompletion..........");
		completed = true;
		stop();
		resetEncodeFile();
		if (listener != null)
			listener.onPause();
	}

	@Override
	public void setPlaybackRate(float rate) {

	}

	@Override
	public void seekAndResume(int msec) {
		if (mediaPlayer != null) {
			// Seeks only to a position strictly between 1 ms and the duration, so 0 or 1 starts
			// from the beginning without the resume toast; for example, msec 90000 in a 600000 ms
			// video seeks and shows the toast.
			if (msec > 1 && msec < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(msec);
				ToastUtil.showMessageRes(activity.getApplicationContext(),
						R.string.player_tip_lastposition);
			}
			// autoStart false skips play() exactly once and resets the flag to true; onComplete is
			// sent either way.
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
		// Ignored until onPrepared has run; seeking stays true until onSeekComplete clears it.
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
			// MediaPlayer.stop() is valid only in prepared or later states, so it is skipped
			// before onPrepared; release is attempted either way, and a failure there is only
			// logged.
			if (prepared)
				mediaPlayer.stop();
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				LogUtil.error("AVPlayUI", e.toString());
			}
		}
		released = false;
		seeking = false;
		prepared = false;
		playing = false;
		mediaPlayer = null;

		releaseResources();
	}

	@Override
	public void releaseResources() {
		// In proxy mode the proxy is stopped and, after a retry, currentPath is re-encoded with
		// the device id when isEncode reports 0. Otherwise, for course status 1, the file
		// cwareId/videofile.mp4 is deleted, for example 123/videofile.mp4 with a '/' separator.
		if (PlayerConfig.isProxyPlay()) {
			encodeHelper.stopProxy();
			if (retried && Encode.isEncode(currentPath) == 0) {
				LogUtil.info(
						"AVPlayUI",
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
		// Creates the player once and registers this object for all seven callbacks; a reused
		// instance is stopped if it is playing and then reset to the idle state, so setDataSource
		// can be called again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);// 媒体信息侦听

		} else if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		} else {
			mediaPlayer.reset();
		}
	}

	@Override
	public void adjustVideoSize(int videoWidth, int videoHeight) {
		float screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		float widthScale = screenWidth / videoWidth; // 屏幕宽和视频宽的比
		float heightScale = screenHeight / videoHeight; // 屏幕高和视频高的比
		int width;
		int height;
		// Fits the video inside the screen and keeps its aspect ratio. When the screen is
		// relatively wider, the height fills the screen; for example, a 1920x1080 screen and a
		// 640x480 video give heightScale 2.25 and a 1440x1080 view.
		if (screenWidth / screenHeight > (float) videoWidth / videoHeight) {
			width = (int) (videoWidth * heightScale);
			height = (int) (videoHeight * heightScale);
		} else { // 此情况全屏时适配屏幕
			// Otherwise the width fills the screen; for example, a 1080x1920 screen and a 1280x720
			// video give widthScale 0.84375 and a 1080x607 view.
			width = (int) (videoWidth * widthScale);
			height = (int) (widthScale * videoHeight);
		}
		ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		videoView.setLayoutParams(layoutParams);
		LogUtil.info("AVPlayUI", "onVideoSizeChanged..........");
	}

	/* 播放视频 */
	@Override
	public void loadVideo(String path) {

		LogUtil.info("avplayui", path);
		try {
			currentPath = path;
			// The proxy branch is taken only before a retry: online playback proxies the remote
			// URL, and offline playback prepares the local file for the proxy to serve.
			if (PlayerConfig.isProxyPlay() && !retried) {
				encodeHelper.setOnline(onlinePlay);
				if (onlinePlay) {
					encodeHelper.setOnlineUrl(StringUtil.getOnlineUrl(path));
					encodeHelper.startProxy();
					path = StringUtil.getOnlineProxyUrl(path);
				} else {
					File keyfile = new File(StringUtil.getKeyFilePath(path));
					// When a key file is present and the media file is valid, Encodefile4self runs
					// and the key file is deleted, so this step repeats only if the deletion
					// fails.
					if (keyfile.exists() && !isFileInvalid(path)) {
						Encode.Encodefile4self(path, DeviceIdUtil.getDeviceId(activity));
						if (!keyfile.delete()) {
							LogUtil.error("AVPlayUI", "delete key file error");
						}
					}
					if (Encode.isEncode(path) == 0)
						LogUtil.info(
								"AVPlayUI",
								"encodefile4self ret is:"
										+ Encode.Encodefile4self(currentPath,
												DeviceIdUtil.getDeviceId(activity)));
					encodeHelper.setLocalPath(DeviceIdUtil.getDeviceId(activity));
					path = StringUtil.getLocalProxyUrl(path);
					encodeHelper.startProxy();
				}
				// Preparation is deferred to pollHandler, and the return skips the direct
				// preparation below.
				videoPath = path;
				pollHandler.sendEmptyMessageDelayed(0, 50);
				return;
			}
			// Without the proxy, a file that isEncode reports as 1 is decoded in place and then
			// played from its own path.
			int encodeState = Encode.isEncode(path);
			if (encodeState == 1) {
				LogUtil.info("AVPlayUI",
						"decodefile ret is:"
								+ Encode.Decodefile(path,
										DeviceIdUtil.getDeviceId(activity)));
			} else {
				LogUtil.info("AVPlayUI", "decodefile ret is" + encodeState);
			}

		} catch (Exception e) {
			// Exceptions above are only logged; control falls through to direct preparation with
			// path as it stands at that point, which may already be a proxy URL.
			e.printStackTrace();
			LogUtil.error("AVPlayUI", e.toString());
		}
		try {
			prepareMediaPlayer();
			mediaPlayer.setDisplay(surface);// 初始化安装surface
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null)
				listener.onSeekTo(4100);
		}
	}

	@Override
	public void setPlaybackSpeed(float speed) {
	}

	@Override
	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/* 获取当前时间 */
	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void resetEncodeFile() {
		super.resetEncodeFile();
		playing = false;
		prepared = false;
		seeking = false;
		if (retried && Encode.isEncode(currentPath) == 0) {
			LogUtil.info("AVPlayUI", "encodefile4self ret is:"
					+ Encode.Encodefile4self(currentPath,
							DeviceIdUtil.getDeviceId(activity)));
		}
	}

	@Override
	protected void onPlayError() {
		// Follows the same retry rule as onError: the first failure sets retried and reloads
		// currentPath without the proxy, and a later one sends onSeekTo(0) if a listener is set.
		// Because stop() clears prepared, the reload needs course status 1 and no pause.
		stop();
		if (((courseInfo.getStatus() == 1) && !paused) || prepared) {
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
