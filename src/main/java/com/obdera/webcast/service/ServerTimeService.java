package com.obdera.webcast.service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.webcast.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 服务器时间：请求一次服务器当前时间（毫秒），之后按本机走过的时间推算
 */
public class ServerTimeService {

	public interface IServerTimeCompleteEvent {
		void getTimeComplete();
	}

	/** 服务器时间与本机时间之差（毫秒），请求前为0 */
	private static long offset = 0;

	public static void serverTimeRequest(final IServerTimeCompleteEvent event) {
		HttpUtil.get(UrlDefine.REQUEST + UrlDefine.GETSERVICETIME, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				long time = response.optLong("time", 0);
				// A missing or zero time keeps the previous offset.
				if (time > 0) {
					offset = time - System.currentTimeMillis();
				}
				// Completion is reported on success and on both failure paths, so callers always
				// continue.
				event.getTimeComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				event.getTimeComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				event.getTimeComplete();
			}
		});
	}

	public static long getServerTime() {
		// Example: server 1,000,500 against local 1,000,000 gives an offset of 500, so local
		// 1,002,000 reads as 1,002,500.
		return System.currentTimeMillis() + offset;
	}

	public static Long getServerTimeSecond() {
		// Integer division drops the milliseconds: 1,002,500 gives 1002.
		return getServerTime() / 1000;
	}
}
