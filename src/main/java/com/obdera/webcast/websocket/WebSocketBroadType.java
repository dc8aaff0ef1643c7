/*
 * Builds the intents that drive WebSocketService. Each one carries ACTION_SEND, a type extra
 * naming connect, group chat or answer, and the payload in the content extra.
 */
package com.obdera.webcast.websocket;

import android.content.Intent;

/**
 * 发给长连接服务（WebSocketService）的广播：连接、发送群消息、发送答案
 */
public class WebSocketBroadType {
	public static final String ACTION_SEND = "com.app.websocketSend";
	/** Signature permission the manifest declares and uses; receivers registered with it get no broadcasts from other apps. */
	public static final String PERMISSION = "com.obdera.chinaacc.phone.permission.WEBSOCKET";
	public static final String EXTRA_TYPE = "sendType";
	public static final String EXTRA_CONTENT = "sendContent";
	public static final String TYPE_CONNECT = "connect";
	public static final String TYPE_GROUP_MSG = "groupMsg";
	public static final String TYPE_ANSWER = "answer";

	public static Intent getConnectBundle() {
		return bundle(TYPE_CONNECT, null);
	}

	public static Intent getSendGroupMsgBundle(String msg) {
		return bundle(TYPE_GROUP_MSG, msg);
	}

	public static Intent getSendAnswerBundle(String answer) {
		return bundle(TYPE_ANSWER, answer);
	}

	private static Intent bundle(String type, String content) {
		// Connect intents carry a null content extra, which the service does not read for that
		// type.
		Intent intent = new Intent(ACTION_SEND);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_CONTENT, content);
		return intent;
	}
}
