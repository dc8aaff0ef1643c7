/*
 * Plays one audio file at a time through a single shared static MediaPlayer. play reuses the
 * player, resetting it between files, or creates it on first use. stop halts playback, and release
 * frees the player.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;

public class AudioPlayer {
	private static MediaPlayer player;

	// 播放
	public static void play(String filePath, OnPreparedListener onPrepared,
			OnCompletionListener onCompletion) {
		// The error listener is attached only when the player is created. A reused player keeps
		// that listener and is reset so setDataSource can be called again.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					player.reset();// 出错时回调onError，在此重置mediaplayer
					// Returning false also makes the player invoke its completion listener.
					return false;
				}
			});
		} else
			player.reset();

		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(onCompletion);
			player.setOnPreparedListener(onPrepared);
			player.setDataSource(filePath);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			// On failure the player is freed and nulled, so the next play builds a fresh one along
			// with its error listener.
			release();
			e.printStackTrace();
		}
	}

	public static void setOnCompletionListener(OnCompletionListener listener) {
		if (player != null && player.isPlaying())
			player.setOnCompletionListener(listener);
	}

	public static void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.reset();
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
