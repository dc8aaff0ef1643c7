/*
 * Contract for a playback controller: play, pause, stop and seek commands, an isPlaying query, and
 * notices of volume changes and completion.
 */
package com.obdera.baseplayer.listener;

public interface PlaybackControlListener {

    /**
     * start
     */
    void onPlay();

    /**
     * pause
     */
    void onPause();

    /**
     * stop
     */
    void onStop();

    /**
     * seek to
     */
    boolean onSeekTo(int position);
    /**
     * 判断是否在播放中
     */
    boolean isPlaying();
    
    /**
     * 声音改变
     */
    void onVolumeChanged(int volume);

    /**
     * 播放完成
     */
    void onComplete();
}
