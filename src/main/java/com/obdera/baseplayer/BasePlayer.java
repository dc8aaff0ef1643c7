package com.obdera.baseplayer;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdera.baseplayer.listener.PlaybackControlListener;

/**
 * Player state shared by the engines: the surface to draw on, the state flags the engines keep,
 * and the listener they report to.
 */
public abstract class BasePlayer {
	protected Activity activity;
	protected int playType;
	/**
	 * Read directly by BasePlayerActivity's progress poll once a second. Null means the poll does
	 * nothing.
	 */
	protected PlaybackControlListener listener;
	protected SurfaceView videoView;
	protected SurfaceHolder surface;
	protected String localVideoPath;
	protected String sessionId;
	/**
	 * Of these flags, initPlayer resets only completed, stopped, playing and seeking.
	 */
	protected boolean prepared;
	protected boolean playing;
	protected boolean seeking;
	protected boolean stopped;
	protected boolean released;
	protected boolean completed;
	protected boolean onlinePlay;

	/**
	 * Only the activity and play type are set here. The listener, surface view and holder stay
	 * null until their setters run.
	 */
	protected BasePlayer(Activity activity, int playType) {
		this.activity = activity;
		this.playType = playType;
	}

	/**
	 * Clears the state of the last video before a new one is loaded.
	 */
	protected void initPlayer() {
		// Leaves prepared, released and onlinePlay untouched.
		completed = false;
		stopped = false;
		playing = false;
		seeking = false;
	}

	public void setListener(PlaybackControlListener listener) {
		this.listener = listener;
	}

	public void setSurfaceView(SurfaceView videoView) {
		this.videoView = videoView;
	}

	public void setSurfaceHolder(SurfaceHolder surface) {
		this.surface = surface;
	}

	public SurfaceView getVideoView() {
		return videoView;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isOnlineSource() {
		return onlinePlay;
	}

	public abstract void loadVideo(String path);

	public abstract void prepareMediaPlayer();

	public abstract void play();

	public abstract void pause();

	public abstract void stop();

	/**
	 * The position is in milliseconds.
	 */
	public abstract void seekTo(int msec);

	/**
	 * Seeks to the saved position and starts playing.
	 */
	public abstract void seekAndResume(int msec);

	public abstract void setAutoStart(boolean autoStart);

	public abstract void setPlaybackRate(float rate);

	public abstract void setPlaybackSpeed(float speed);

	public abstract void releaseResources();

	public abstract void adjustVideoSize(int width, int height);

	public abstract int getDuration();

	public abstract int getCurrentPosition();
}
