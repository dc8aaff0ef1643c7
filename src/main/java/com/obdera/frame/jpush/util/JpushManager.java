/*
 * Eagerly created singleton wrapping the JPush SDK: start and stop the service, restrict delivery
 * hours, and register alias and tags. setAliasAndTags remembers its arguments and passes a
 * callback that, on the timeout code 6002, calls setAliasAndTags again with the stored context, so
 * retries reuse the last non-null context.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushManager {
	private static JpushManager instance = new JpushManager();
	private Set<String> tags;
	private String alias;
	/**
	 * Counts timeout retries; shared across calls and reset to 0 on success or once retries run
	 * out.
	 */
	protected int retryCount;
	private Context context;

	public static JpushManager getInstance() {
		return instance;
	}

	private TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.v("JPUSH", "Set alias success");
				break;
			case 6002:
				Log.e("JPUSH", "Failed to set alias due to timeout");
				break;
			default:
				Log.e("JPUSH", "Failed with errorCode = " + code);
			}
		}
	};
	private TagAliasCallback tagCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.v("JPUSH", "Set tags success");
				break;
			case 6002:
				Log.e("JPUSH", "Failed to set tags due to timeout");
				break;
			default:
				Log.e("JPUSH", "Failed with errorCode = " + code);
			}
		}
	};
	private TagAliasCallback aliasAndTagCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.v("JPUSH", "Set alias and tags success");
				retryCount = 0;
				break;
			case 6002:
				Log.e("JPUSH", "Failed to set alias and tags due to timeout.");
				// Allows two retries, so at most three attempts: counts 0 and 1 retry, count 2
				// gives up and resets.
				if (retryCount < 2) {
					retryCount++;
					Log.i("JPUSH", "try to set alias and tags again.");
					setAliasAndTags(context, alias, tags);
				} else {
					retryCount = 0;
				}
				break;
			default:
				Log.e("JPUSH", "Failed with errorCode = " + code);
			}
		}
	};

	/**
	 * 设置别名和标签
	 */
	public void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// Fields are updated only for a non-null context, so a later retry keeps the previous one.
		if (context != null) {
			this.context = context;
			this.alias = alias;
			this.tags = tags;
		}
		Log.i("test", "alias=" + alias);
		JPushInterface.filterValidTags(tags);
		JPushInterface.setAliasAndTags(context, alias, tags,
				aliasAndTagCallback);
	}

	public void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}

	/**
	 * 启动推送
	 */
	public void init(Context context) {
		JPushInterface.init(context);
		Log.v("JPUSH", "jpush is start");
	}

	/**
	 * 设置接收消息的时间段
	 */
	public void setPushTime(Context context, int startHour, int endHour) {
		// Hours must lie in 0..23; the range is checked before the null context, and both fail
		// with a RuntimeException before the SDK is called.
		if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
			throw new RuntimeException(
					"set push time fail.cause startHour or endHour out of range.");
		}
		if (context == null) {
			throw new RuntimeException(
					"set push time fail.cause context is null.");
		}
		JPushInterface.setPushTime(context, null, startHour, endHour);
	}
}
