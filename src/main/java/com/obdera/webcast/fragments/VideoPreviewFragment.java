/*
 * Plays the video whose path arrives in the videoPath argument, using Android's MediaPlayer on a
 * SurfaceView. Playback begins once the surface exists and a path is known. playMedia can also be
 * called later with a new path. The player is released whenever the surface goes away.
 */
package com.obdera.webcast.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.webcast.R;

/**
 * 播放聊天中的视频消息（参数videoPath）
 */
public class VideoPreviewFragment extends Fragment implements SurfaceHolder.Callback {
	private MediaPlayer player;
	private SurfaceHolder holder;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fullscreen_video, container, false);
		// Missing arguments leave path null, so nothing plays until playMedia is given a path.
		path = getArguments() != null ? getArguments().getString("videoPath") : null;
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.full_videoView);
		surface.getHolder().addCallback(this);
		return view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		playMedia(path);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a playMedia call before a new surface exists only stores the path.
		this.holder = null;
		releasePlayMedia();
	}

	public void playMedia(String path) {
		this.path = path;
		// Any previous player is released before a new one is made, even when the method returns
		// early.
		releasePlayMedia();
		if (holder == null || path == null) {
			return;
		}
		player = new MediaPlayer();
		player.setDisplay(holder);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts as soon as preparation completes. No error listener is set here.
				mp.start();
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("VideoPreviewFragment", "play " + path, e);
			// A setup failure drops the player without retrying.
			releasePlayMedia();
		}
	}

	public void releasePlayMedia() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
