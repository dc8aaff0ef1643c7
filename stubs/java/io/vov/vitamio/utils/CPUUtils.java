package io.vov.vitamio.utils;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's CPUUtils (io.vov.vitamio.utils; the app also calls it as
 * com.obdera.chinaacc.lplayer.utils.CPUUtils). Vitamio asked whether the CPU could run its own
 * software decoder; this stand-in's player hands decoding to the platform's
 * android.media.MediaPlayer, which serves every CPU the device has, HD included. So every check
 * answers yes, and the surface and video use full colour (RGBA).
 */
public class CPUUtils {

    public static boolean checkFeature() {
        return true;
    }

    public static boolean isVitamioSupport() {
        return true;
    }

    public static boolean isHDVideoSupport() {
        return true;
    }

    public static void setPixelFormat(SurfaceHolder holder) {
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void setVideoChroma(MediaPlayer player) {
        player.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGBA);
    }
}
