/*
 * One shared AsyncHttpClient with a 15-second timeout serves every GET made through this class.
 */
package com.obdera.webcast.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 直播接口的异步请求，结果回到调用线程的Looper
 */
public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The timeout is given in milliseconds: 15 * 1000 = 15000.
		client.setTimeout(15 * 1000);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
