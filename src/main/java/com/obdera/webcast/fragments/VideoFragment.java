/*
 * Plays one stream URL into a SurfaceView with a Vitamio MediaPlayer. A player is created each
 * time the surface is created and released when it is destroyed, so the surface lifecycle owns the
 * player. The shared static lock serializes creation and release across all instances. A setup or
 * playback error sends a play_exception broadcast. player_pause and player_resume keep a paused
 * flag, so a stream that finishes preparing while paused does not start.
 */
package com.obdera.webcast.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.consts.Global;

import io.vov.vitamio.MediaPlayer;

/**
 * 老师的直播视频（rtmp地址），论坛模式在小窗中、桌面模式在大窗中播放；播放出错时广播 play_exception
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements SurfaceHolder.Callback {
	/** 视频窗口增删时的锁 */
	public static final Object lock = new Object();

	/**
	 * Fixed at construction; the other two constructor arguments are not stored.
	 */
	private final String url;
	private MediaPlayer player;
	private ProgressBar loading;
	private TextView onlineNumTxt;
	private boolean paused;

	/** classMode (small window) and reuseUrl only matter to where MainScene puts the fragment. */
	public VideoFragment(String url, boolean classMode, boolean reuseUrl) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_layout, container, false);
		loading = (ProgressBar) view.findViewById(R.id.videoloading);
		onlineNumTxt = (TextView) view.findViewById(R.id.onlineNumTxt);
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.video_view);
		surface.getHolder().addCallback(this);
		// Shows Global.onlineNum as it is now. Later changes appear only when updateOnlineNum is
		// called again.
		updateOnlineNum();
		return view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (lock) {
			// Releases any player left from an earlier surface before replacing it, so each
			// fragment holds at most one player.
			destory_player();
			player = new MediaPlayer(getActivity());
			player.setDisplay(holder);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Runs once prepareAsync finishes. It hides the spinner even when paused, but
					// playback starts only if not paused.
					loading.setVisibility(View.GONE);
					if (!paused) {
						mp.start();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playException();
					// Returning true reports the error to the player as handled.
					return true;
				}
			});
			try {
				player.setDataSource(url);
				// Preparation is asynchronous, so onPrepared or onError fires later. An exception
				// from setDataSource or prepareAsync is reported the same way as a playback error.
				player.prepareAsync();
			} catch (Exception e) {
				Log.w("VideoFragment", "play " + url, e);
				playException();
			}
		}
	}

	private void playException() {
		// getActivity is null once the fragment is detached, so a late error sends no broadcast.
		if (getActivity() != null) {
			getActivity().sendBroadcast(new Intent("play_exception"));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player goes away with the surface; surfaceCreated makes a new one when the surface
		// returns.
		destory_player();
	}

	public void destory_player() {
		synchronized (lock) {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}

	public void player_pause() {
		// The flag is set even when no player is playing, so a player still preparing will not
		// start in onPrepared.
		paused = true;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void player_resume() {
		paused = false;
		if (player != null) {
			// Starts the current player directly. If there is none, the cleared flag lets the next
			// onPrepared start playback.
			player.start();
		}
	}

	public void updateOnlineNum() {
		// Does nothing before onCreateView has found the view.
		if (onlineNumTxt != null) {
			onlineNumTxt.setText(String.valueOf(Global.onlineNum));
		}
	}
}
