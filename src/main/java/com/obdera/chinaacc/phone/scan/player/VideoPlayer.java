/*
 * Plays one video path through a single MediaPlayer, tracking prepared, playing, seeking and
 * buffering state in fields shared with BasePlayer. loadVideo resets or creates the player, sets
 * the surface and source, and prepares asynchronously. onPrepared then marks the player ready and
 * calls the listener's onPlay; play, pause and seekTo act only after that. Errors, buffering and
 * completion reach the listener through onSeekTo, onVolumeChanged and onPause. stop releases the
 * MediaPlayer, so the next loadVideo builds a new one.
 */
package com.obdera.chinaacc.phone.scan.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.obdera.baseplayer.BasePlayer;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.frame.log.LogUtil;

/**
 * 扫码/学习资源视频的播放器：直接播放视频地址（不走课件代理与加密），向监听器报告准备、缓冲、完成与出错
 */
public class VideoPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener {
	private MediaPlayer mediaPlayer;
	private VideoInfo videoInfo;
	/**
	 * One-shot switch: false makes the next seekAndResume skip starting playback, after which it
	 * is set back to true.
	 */
	private boolean autoStart = true;
	private boolean buffering;

	public VideoPlayer(Activity activity, int playType, VideoInfo videoInfo) {
		super(activity, playType);
		this.videoInfo = videoInfo;
	}

	public boolean isBuffering() {
		return buffering;
	}

	@Override
	public void loadVideo(String path) {
		initPlayer();
		// Any path starting with "http", including https, counts as online; a null path counts as
		// local.
		onlinePlay = path != null && path.startsWith("http");
		try {
			prepareMediaPlayer();
			mediaPlayer.setDisplay(surface);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.error("VideoPlayer", videoInfo.getId() + " " + e);
			// A failed setup is reported with -4 and leaves prepared false, so play stays ignored.
			if (listener != null) listener.onSeekTo(-4);
		}
	}

	@Override
	public void prepareMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		} else {
			mediaPlayer.reset();
		}
		// Cleared on every reset so that play and seekTo wait for the next onPrepared.
		prepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (listener != null) listener.onPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		completed = true;
		playing = false;
		if (listener != null) listener.onPause();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playing = false;
		// Returning true keeps MediaPlayer from calling onCompletion after the error. Code 1 is
		// reported as 4100; any other code is passed on unchanged.
		if (listener != null) listener.onSeekTo(what == 1 ? 4100 : what);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
			// Buffering start reports 0 and buffering end reports 100; other info codes are
			// ignored.
			if (listener != null) listener.onVolumeChanged(buffering ? 0 : 100);
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		seeking = false;
	}

	@Override
	public void play() {
		if (prepared && !stopped) {
			playing = true;
			mediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (prepared) {
			playing = false;
			mediaPlayer.pause();
		}
	}

	@Override
	public void stop() {
		if (mediaPlayer != null) {
			// stop is called only on a prepared player. release follows in every case, and the
			// reference is dropped.
			if (prepared) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playing = false;
		seeking = false;
	}

	@Override
	public void seekTo(int msec) {
		if (prepared && msec >= 0) {
			seeking = true;
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * Resumes from the saved position (when it lies inside the video) and starts, unless the
	 * caller asked for no start once.
	 */
	@Override
	public void seekAndResume(int msec) {
		if (mediaPlayer == null) return;
		// Positions of 0 or 1, and any position at or past the duration, are skipped, so playback
		// starts from the current point.
		if (msec > 1 && msec < mediaPlayer.getDuration()) mediaPlayer.seekTo(msec);
		if (autoStart) play();
		else autoStart = true;
		if (listener != null) listener.onComplete();
	}

	@Override
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	@Override
	public void setPlaybackRate(float rate) {
		if (mediaPlayer != null) setPlaybackSpeed(rate);
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		PlaybackParams params = mediaPlayer.getPlaybackParams();
		// Called directly, this needs a live mediaPlayer; setPlaybackRate checks for one first.
		mediaPlayer.setPlaybackParams((params == null ? new PlaybackParams() : params).setSpeed(speed));
	}

	@Override
	public void releaseResources() {
		stop();
		released = true;
	}

	@Override
	public void adjustVideoSize(int width, int height) {
	}

	@Override
	public int getDuration() {
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}
}
