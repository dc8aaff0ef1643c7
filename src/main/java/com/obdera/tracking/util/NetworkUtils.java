/*
 * Delegates the connectivity check to NetworkUtil with the same context.
 */
package com.obdera.tracking.util;

import android.content.Context;

import com.obdera.frame.util.NetworkUtil;

/**
 * 网络状态
 */
public class NetworkUtils {

	public static boolean isConnected(Context context) {
		return NetworkUtil.isConnected(context);
	}
}
