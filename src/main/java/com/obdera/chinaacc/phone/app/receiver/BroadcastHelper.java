/*
 * Sends a broadcast with the action BRAOADCAST_ACTION_NET_CONNECTED through LocalBroadcastManager
 * on the application context, so only receivers registered inside this app receive it.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.activity.BaseApplication;

/**
 * 发送广播
 * 
 */
public abstract class BroadcastHelper {
	public static String TAG = "BroadcastHelper";

	public static void sendNetConnected() {
		Intent i = new Intent();
		i.setAction("BRAOADCAST_ACTION_NET_CONNECTED");
		LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(i);
	}

}
