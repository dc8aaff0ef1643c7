package com.obdera.frame.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Sends a file to a WeChat chat: the app registers with WeChat under its app id, and the file is
 * handed to the WeChat app, if it is installed.
 */
public class WxShareHelper {

	private final Activity activity;
	private final IWXAPI api;

	public WxShareHelper(Activity activity, String appId) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
	}

	public void share(String path) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(activity, "路径不存在 path = " + path, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.tencent.mm");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(intent);
	}
}
