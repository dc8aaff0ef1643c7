/*
 * Reacts to network change broadcasts by sending the local net-connected broadcast when a
 * connection exists. Broadcasts arriving within one second of the last handled one are ignored.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.util.NetworkUtil;

/**
 * 
 * 说明:监听网络改变
 
 */
public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (System.currentTimeMillis() - lastReceiveTime < 1000) {
			// 1秒内重复收到的广播不处理
			return;
		}
		// The timestamp is updated even when no connection is found, so a disconnect event also
		// starts the one-second window.
		lastReceiveTime = System.currentTimeMillis();
		if (NetworkUtil.getNetworkInfo(context) != null) {
			if (NetworkUtil.isConnected(context)) {
				// 网络已连接
				BroadcastHelper.sendNetConnected();
			}
		}
	}

	/**
	 * This is static, so the window is shared by all instances. Its starting value of zero lets
	 * the first broadcast through.
	 */
	private static long lastReceiveTime = 0;
}
