/*
 * Loads one sound resource into a SoundPool at construction and plays it at a volume matching the
 * current music stream level.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
	private AudioManager audioManager;
	private SoundPool soundPool;
	private SparseIntArray soundIds;
	private int streamId;

	public SoundPlayer(Context context, int resId) {
		if (context != null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
		// Stored under key 0. SoundPool loads asynchronously, so a play that comes before loading
		// finishes may be silent.
		soundIds.put(0, soundPool.load(context, resId, 1));
	}

	public void play() {
		float current = 0.5f;
		if (audioManager != null) {
			current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the ratio of current to maximum; for example, level 6 of 15 gives 0.4.
			// Without an AudioManager, a fixed 0.5 is used.
			current = current / max;
		}
		streamId = soundPool.play(soundIds.get(0), current, current, 1, 0, 1.0f);
	}

	public void release() {
		soundPool.stop(streamId);
		// After this, the pool reference is null, so play must not be called again.
		soundPool = null;
	}
}
