package com.obdera.webcast.mediaPlay;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放聊天中的语音（本地路径或地址），播完时通知实现IMediaPlayerComplete的Context
 */
public class MediaPlayerHandler {

	public interface IMediaPlayerComplete {
		void stopPlayer();
	}

	private final Context context;
	private MediaPlayer player;

	public MediaPlayerHandler(Context context) {
		this.context = context;
	}

	/** @param type 消息类型（2：语音） */
	public void mediaPlay(String path, int type) {
		// Replacing a clip also calls stopPlayer for the old one before the new one starts.
		releasePlayMedia();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				releasePlayMedia();
			}
		});
		try {
			player.setDataSource(path);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("MediaPlayerHandler", "play " + path, e);
			releasePlayMedia();
		}
	}

	public void releasePlayMedia() {
		if (player != null) {
			player.release();
			player = null;
			// stopPlayer fires only when a player existed, whether it finished, failed or was
			// replaced.
			if (context instanceof IMediaPlayerComplete) {
				((IMediaPlayerComplete) context).stopPlayer();
			}
		}
	}
}
