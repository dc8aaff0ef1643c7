package io.vov.vitamio;

import android.content.Context;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio): hands every call on to the platform's
 * android.media.MediaPlayer and passes its callbacks back through Vitamio's listener types.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int VIDEOCHROMA_RGB565 = 0;
    public static final int VIDEOCHROMA_RGBA = 1;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    public MediaPlayer(Context context) {
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null
                : (android.media.MediaPlayer mp, int percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null
                : (android.media.MediaPlayer mp) -> listener.onCompletion(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null
                : (android.media.MediaPlayer mp, int what, int extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null
                : (android.media.MediaPlayer mp, int what, int extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null
                : (android.media.MediaPlayer mp) -> listener.onPrepared(this));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null
                : (android.media.MediaPlayer mp) -> listener.onSeekComplete(this));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (android.media.MediaPlayer mp, int width, int height) -> listener.onVideoSizeChanged(this, width, height));
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        // The path goes straight to the platform player, so only the sources and formats it can
        // read will play here. Vitamio's own decoder can also read streams such as RTMP or MMS,
        // which the platform player cannot.
        player.setDataSource(path);
    }

    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    /** The platform player picks its own output colour format. */
    public void setVideoChroma(int chroma) {
    }

    public void start() throws IllegalStateException {
        player.start();
    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    public void stop() throws IllegalStateException {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        // The long position is cut to an int for the platform player. A value above
        // Integer.MAX_VALUE milliseconds (about 24.8 days) therefore wraps around. Vitamio's
        // seekTo keeps the long as it is.
        player.seekTo((int) msec);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** Width over height; 0 while the size is not known. */
    public float getVideoAspectRatio() {
        int height = player.getVideoHeight();
        return height == 0 ? 0f : (float) player.getVideoWidth() / height;
    }

    /** A platform player that reports no parameters yet (Robolectric's) gets fresh ones. */
    public void setPlaybackSpeed(float speed) {
        PlaybackParams params = player.getPlaybackParams();
        player.setPlaybackParams((params == null ? new PlaybackParams() : params).setSpeed(speed));
    }
}
