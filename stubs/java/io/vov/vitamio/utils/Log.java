package io.vov.vitamio.utils;

/**
 * Stand-in for Vitamio's Log (io.vov.vitamio.utils; the app also calls it as
 * com.obdera.chinaacc.lplayer.utils.Log): hands on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
