package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's Vitamio (io.vov.vitamio), which unpacks the player's native libraries.
 * This stand-in's MediaPlayer hands on to android.media.MediaPlayer, so there is nothing to
 * unpack and it is always ready.
 */
public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
