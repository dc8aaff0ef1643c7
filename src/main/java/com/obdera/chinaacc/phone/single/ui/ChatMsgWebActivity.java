/*
 * Hosts the customer-service chat page in a web view and lets the page record voice through the
 * "app" JavaScript bridge. stopRecord uploads recordings longer than one second via uploadVoice.
 * uploadHandler receives the result and sendMsgToWeb passes it to the page's appSendMsg and
 * deletes the local file. initWebSettings creates recorder and urlProvider, which the bridge and
 * getUrl need.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.single.media.MediaHelper;
import com.obdera.chinaacc.phone.single.support.ChatUrl;
import com.obdera.chinaacc.phone.single.support.ChatUrlConfig;
import com.obdera.frame.log.LogUtil;
import com.obdera.web.X5JSWebActivity;
import com.obdera.web.bridge.WebMarker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客服聊天
 */
public class ChatMsgWebActivity extends X5JSWebActivity {

    /** 录音机 */
    private MediaHelper recorder;
    /** 聊天对象id */
    private String chatUserId;
    /** url provider */
    private ChatUrlConfig urlProvider;

    private String recordingName = "";

    /** 是否正在录音 */
    private volatile boolean recording = false;

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the activity; it
     * reads the message under "json" and the file name under "name".
     */
    private Handler uploadHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    Bundle data = msg.getData();
	    final String json = data.getString("json");
	    final String name = data.getString("name");
	    sendMsgToWeb(json, name);
	}
    };

    /**
     * 将语音信息发送给客服服务器，并将信息回传给网页
     * 
     * @param voiceString
     *            语音地址
     * @param name
     *            文件名
     */
    public void sendMsgToWeb(final String voiceString, final String name) {
	// WebView calls must happen on the UI thread, so the update is posted there whichever thread
	// calls this method.
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		if (webView != null) {
		    webView.loadUrl("javascript:appSendMsg("
			    + toJsStringLiteral(voiceString) + ")");
		    // The file is deleted only after the page gets the message; if webView is null, the
		    // file stays.
		    recorder.deleteAudio(name);
		}
	    };
	});
    }

    /**
     * 将文本转换为可嵌入javascript:地址的JS字符串字面量
     */
    private static String toJsStringLiteral(String value) {
	return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    protected void initExtras() {
	jsInterface = new WebMarker() {

	    @JavascriptInterface
	    public void startRecord() {
		LogUtil.debug("request", "");
		recorder.startRecording();
		// recording is volatile because bridge methods run on a WebView background thread, while
		// onDestroy reads the flag on the UI thread.
		recording = true;
	    }

	    @JavascriptInterface
	    public void stopRecord(String duration) {
		LogUtil.debug("request", "");
		recording = false;
		recordingName = recorder.getFileName();
		recorder.stopRecording();

		// duration must be an integer string; anything else throws NumberFormatException on the bridge
		// thread.
		int time = Integer.parseInt(duration);

		// 删除文件后不发送
		if (time <= 1) {
		    recorder.deleteAudio(recordingName);
		} else {
		    uploadVoice(duration, recordingName);
		}
	    }

	};

    }

    @Override
    protected void initWebSettings() {
	chatUserId = UserSession.getSid();
	urlProvider = new ChatUrlConfig();

	recorder = new MediaHelper(this);

	rightButton.setVisibility(View.VISIBLE);
	rightButton
		.setBackgroundResource(R.drawable.navigationbar_phone_selector);
	rightButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		final ExitDialog dialog = new ExitDialog(ChatMsgWebActivity.this);
		dialog.show();
		ExitDialog.ExitDialogView contentView = dialog.getContentView();
		final String phoneNumber = getResources().getString(
			R.string.customer_phone_num1);
		contentView.messageView.setText("拨打" + phoneNumber + "咨询");
		contentView.exitView.setText("确定");
		dialog.setConfirmListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL);
			String url = "tel:" + phoneNumber;
			phoneIntent.setData(Uri.parse(url));
			startActivity(phoneIntent);
		    }
		});
	    }
	});

    }

    @Override
    protected String getTitleText() {
	return "在线客服";
    }

    @Override
    protected String getUrl() {
	// The session id is appended as-is, so the configured address must end where the id belongs.
	return urlProvider.getUrl(ChatUrl.CHAT_WEB_URL) + chatUserId;
    }

    @Override
    protected void onImageLongPress() {

    }

    @Override
    protected void onDestroy() {
	// A recording still running when the page closes is stopped and its partial file deleted, so
	// it is neither uploaded nor left behind.
	if (recording && recorder != null) {
	    recording = false;
	    String pendingName = recorder.getFileName();
	    recorder.stopRecording();
	    recorder.deleteAudio(pendingName);
	}
	super.onDestroy();
    }

    @Override
    protected String getJsInterfaceName() {
	return "app";
    }

    /**
     * 上传语音，并把语音回传给网页
     * 
     * @param duration
     *            持续时间
     * @param name
     *            文件名
     */
    private void uploadVoice(String duration, String name) {
	String url = urlProvider.getUrl(ChatUrl.CHAT_UPLOAD);
	Map<String, String> params = new HashMap<String, String>();
	params.put("duration", duration);
	MediaHelper.uploadAudio(url, params, recorder.getFilePath(),
		uploadHandler, name);

    }

}
