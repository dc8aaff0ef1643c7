/*
 * Shares a local file to a chat through the WeChat SDK. The constructor creates the API and
 * registers the app id; share sends a file message titled with the file's name.
 */
package com.obdera.frame.share;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 把文件分享到微信会话
 */
public class WxShareHelper {

	private final Activity activity;
	private final IWXAPI api;

	public WxShareHelper(Activity activity, String wxAppId) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, wxAppId);
		api.registerApp(wxAppId);
	}

	public void share(String path) {
		// Without the client installed, a toast asks the user to install it and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WXMediaMessage message = new WXMediaMessage(new WXFileObject(path));
		message.title = new File(path).getName();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags each send with its own transaction.
		req.transaction = "file" + System.currentTimeMillis();
		req.message = message;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
