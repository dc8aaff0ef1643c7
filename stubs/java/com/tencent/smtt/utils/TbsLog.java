package com.tencent.smtt.utils;

/**
 * Stand-in for Tencent X5's TbsLog (com.tencent.smtt.utils): hands on to android.util.Log.
 */
public class TbsLog {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
