/*
 * Plays the three shake sounds through a SoundPool limited to four streams. The constructor loads
 * each resource and keeps the sample IDs in SOUND_IDS order, so play(index) picks a sound by
 * position. play records each returned stream ID in a four-slot ring so stopAll can stop recent
 * streams. release stops them and drops the references, after which stopAll's null check makes it
 * do nothing.
 */
package com.obdera.chinaacc.phone.find.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.obdera.chinaacc.phone.R;

/**
 * 声音播放器，摇一摇用
 */
public class SoundPlayer {

	/**
	 * 声音池
	 */
	private SoundPool soundPool;
	/**
	 * 声音池中声音ID与程序中声音顺序对应的数组
	 */
	private int[] sampleIds;
	/**
	 * 最近由play返回的播放流ID，最多MAX_STREAMS个
	 */
	private final int[] playingStreamIds = new int[MAX_STREAMS];
	/**
	 * Points to the ring slot for the next stream ID. It wraps 0, 1, 2, 3, 0, so the fifth play
	 * overwrites the first ID.
	 */
	private int nextPlayingIndex = 0;
	private AudioManager audioManager;

	/**
	 * 定义声音池的最大音频流,同时能播放音乐的数量
	 */
	private final static int MAX_STREAMS = 4;
	// 定义需要用到的声音ID声音资源
	private static final int[] SOUND_IDS = new int[] { R.raw.shake_sound_male,
			R.raw.shake_match, R.raw.shake_coin };

	/**
	 * 初始化声音池
	 */
	public SoundPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		/**
		 * 初始化SoundPool，第一个参数为同一时刻播放的音乐数量，这里为4
		 */
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

		sampleIds = new int[SOUND_IDS.length];
		for (int i = 0; i < SOUND_IDS.length; i++) {
			// load returns a sample ID at once, and sampleIds[i] corresponds to SOUND_IDS[i].
			sampleIds[i] = soundPool.load(context, SOUND_IDS[i], 1);
		}
	}

	/**
	 * 播放指定序号的声音
	 */
	public void play(int soundIndex) {
		// -1 plays nothing. An index outside 0 to 2 skips playback but still logs the volume.
		if (soundIndex != -1) {
			// 手机音/媒体量
			float streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The system music volume is scaled to 0–1; for example, 6 of 15 gives 0.4 for both
			// channels.
			float volume = streamVolumeCurrent / streamVolumeMax;
			// 播放开始
			if (soundIndex >= 0 && soundIndex <= SOUND_IDS.length - 1) {
				// Priority 1, loop 0 (play once) and rate 1 (normal speed).
				playingStreamIds[nextPlayingIndex] = soundPool.play(sampleIds[soundIndex], volume, volume, 1, 0, 1);
				nextPlayingIndex = (nextPlayingIndex + 1) % MAX_STREAMS;
			}
			Log.v("SoundPoolPlayer", String.format("当前音量:%f,系统最大音量:%f,音量为:%f.",
					streamVolumeCurrent, streamVolumeMax, volume));
		}
	}

	/**
	 * 暂停所有声音
	 */
	public void stopAll() {
		if (soundPool != null && sampleIds != null) {
			for (int i = 0; i < playingStreamIds.length; i++) {
				// The array holds stream IDs returned by play, and these are what is passed to stop.
				soundPool.stop(playingStreamIds[i]);
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Streams are stopped while soundPool is still set, because stopAll does nothing once it
		// is null.
		stopAll();
		soundPool = null;
		sampleIds = null;

		audioManager = null;
	}
}
