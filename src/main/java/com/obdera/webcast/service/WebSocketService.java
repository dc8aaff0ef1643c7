/*
 * Keeps one room socket for the student side. Broadcasts on ACTION_SEND start a connection or send
 * chat and answer messages, and each received frame is rebroadcast on the main thread. Socket
 * callbacks run off the main thread, so changes to connectTimes and the reconnect decision are
 * posted to a main-looper handler. connectTimes is both the index of the next server and the count
 * of consecutive failures: a successful open resets it, and each close of the current client moves
 * on to the next server after one second until MAX_CONNECT_TIMES is reached.
 */
package com.obdera.webcast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.obdera.webcast.Common;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.vo.ServerAddr;
import com.obdera.webcast.websocket.WebSocketBroadType;
import com.pritaren.websocketclient.util.BeanUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * 教室长连接服务（action com.app.websocketServer）：按WebSocketBroadType的广播连接Common中的服务器、
 * 发送聊天与答案；收到的消息以 com.app.websocketReceive 广播给界面；换服务器重连MAX_CONNECT_TIMES次
 * 仍失败时广播 socket_connect_outTimes。
 */
public class WebSocketService extends Service {
	private static final String TAG = "WebSocketService";
	private static final int MAX_CONNECT_TIMES = 5;

	private final Gson gson = new Gson();
	private Handler handler;
	private WebSocketClient client;
	private int connectTimes;
	/**
	 * Set in onDestroy before the socket is closed, so the onClose that follows starts no
	 * reconnect.
	 */
	private boolean closing;
	private SendReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		receiver = new SendReceiver();
		IntentFilter filter = new IntentFilter(WebSocketBroadType.ACTION_SEND);
		// From API 33 on, the receiver is not exported; below that, senders must hold PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, WebSocketBroadType.PERMISSION, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		closing = true;
		unregisterReceiver(receiver);
		if (client != null) {
			client.close();
		}
		super.onDestroy();
	}

	private class SendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra(WebSocketBroadType.EXTRA_TYPE);
			String content = intent.getStringExtra(WebSocketBroadType.EXTRA_CONTENT);
			if (WebSocketBroadType.TYPE_CONNECT.equals(type)) {
				// An explicit connect request starts again from the first server.
				connectTimes = 0;
				connect();
			} else if (WebSocketBroadType.TYPE_GROUP_MSG.equals(type)) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("msg", content);
				} catch (JSONException e) {
					return;
				}
				// Chat text is wrapped as {"msg": text}, while answers go out as given.
				send(newMsg("chat", obj.toString()));
			} else if (WebSocketBroadType.TYPE_ANSWER.equals(type)) {
				send(newMsg("answer", content));
			}
		}
	}

	private GroupMsg newMsg(String cmd, String content) {
		GroupMsg msg = new GroupMsg();
		msg.setCmd(cmd);
		msg.setContent(content);
		msg.setRole(UserRole.ROLE_STUDENT.getRole());
		msg.setUsername(Global.userName);
		msg.setNickname(Global.userNick);
		msg.setTime(ServerTimeService.getServerTime());
		msg.setClient(Global.client_type);
		return msg;
	}

	private void send(GroupMsg msg) {
		if (client != null && client.isOpen()) {
			client.send(gson.toJson(msg));
		} else {
			Log.w(TAG, "not connected, dropped " + msg.getCmd());
		}
	}

	private void connect() {
		if (client != null) {
			WebSocketClient old = client;
			// client is cleared before the old socket closes, so that socket's onClose fails the
			// from != client test in retry and starts no second reconnect.
			client = null;
			old.close();
		}
		ServerAddr addr = Common.getAddrObj(connectTimes);
		if (addr == null) {
			sendBroadcast(new Intent("socket_connect_outTimes"));
			return;
		}
		try {
			client = new RoomClient(new URI(Common.getWebServerAddr(addr)));
			client.connect();
		} catch (Exception e) {
			Log.w(TAG, "connect " + addr.getAddr(), e);
			// With null as the source, the retry goes ahead only while client is still null, as
			// after the URI constructor throws.
			retry(null);
		}
	}

	/** 连接断开：换下一台服务器重连，次数用完时通知界面 */
	private void retry(final WebSocketClient from) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closes from a replaced socket, or during shutdown, are ignored. With
				// MAX_CONNECT_TIMES at 5, servers 0 to 4 are tried, and the fifth consecutive
				// failure broadcasts socket_connect_outTimes.
				if (closing || from != client) {
					return;
				}
				connectTimes++;
				if (connectTimes >= MAX_CONNECT_TIMES) {
					sendBroadcast(new Intent("socket_connect_outTimes"));
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!closing) {
								connect();
							}
						}
					}, 1000);
				}
			}
		});
	}

	private class RoomClient extends WebSocketClient {
		RoomClient(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connectTimes = 0;
				}
			});
			JSONObject join = new JSONObject();
			try {
				join.put("roomId", Global.roomId);
				join.put("courseCode", Global.course_code);
				join.put("sid", Global.sid);
			} catch (JSONException e) {
			}
			// Inside RoomClient this call resolves to WebSocketClient.send(String) on this socket,
			// not the outer send(GroupMsg), so the join goes out without the isOpen check.
			send(gson.toJson(newMsg("join", join.toString())));
		}

		@Override
		public void onMessage(String message) {
			final GroupMsg msg = BeanUtil.jsonToBean(message, GroupMsg.class);
			// Frames that don't parse as a GroupMsg are dropped without a broadcast.
			if (msg == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putString("webscoketType", "websokcetReceiver");
					bundle.putSerializable("websocketContent", msg);
					Intent intent = new Intent("com.app.websocketReceive");
					intent.putExtra("websocketMsg", bundle);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			retry(this);
		}

		@Override
		public void onError(Exception ex) {
			// This only logs; reconnection starts from onClose.
			Log.w(TAG, "websocket", ex);
		}
	}
}
