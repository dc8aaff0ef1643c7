package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's TbsVideo (com.tencent.smtt.sdk): X5's own video player. It comes
 * with the X5 core, which is not here, so it cannot be used and pages play video in the
 * system web view.
 */
public class TbsVideo {

    public static boolean canUseTbsPlayer(Context context) {
        return false;
    }
}
