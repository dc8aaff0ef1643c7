package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The backend's stand-in, live classes (the webcast package): the web login page that lists the
 * live courses (loginDispose.shtm), room init, server time, course info, the play lines and the
 * stream name, the quiz questions, and the classroom's websocket server (serverInfo.shtm names it).
 * The websocket server keeps each room's members: a member joins with a "join" message; chat is
 * relayed to the room, so are quiz answers (each member's app counts them), the teacher's commands (flip, draw,
 * question, ...) go to the room, and a newcomer gets the room's current lecture page.
 * Chat pictures and recordings are uploaded (uploadImage.jsp, uploadMediaRtn.shtm) and kept for
 * the run; a picture is served at its large and small name (the same picture: no thumbnail is
 * drawn), a recording at its path under /chat/.
 * Data: data/live.json (courses, their teacher and lecture, play lines, questions).
 */
final class LiveArea implements Area {
	/** The keys and salts that the webcast code holds. */
	static final String URL_KEY = "URL_KEY_PLACEHOLDER";
	static final String KEY_SALT = "YOUR_KEY_SALT";
	static final String DES_KEY = "YOUR_DES_KEY";

	private final Backend backend;
	private Room rooms;
	private Routes routes;
	private int uploads;

	LiveArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		this.routes = routes;
		routes.url("http://www.livecourse.example/zbapi/expupload/uploadImage.jsp", this::uploadImage);
		routes.url("http://www.livecourse.example/zbapi/api/upload/uploadMediaRtn.shtm", this::uploadMedia);
		routes.url("http://m.webcast.example/api/loginDispose.shtm", this::login);
		routes.url("http://www.livecourse.example/zbapi/api/mobile/room_init.shtm", this::roomInit);
		routes.url("http://live-api.example/api/serverInfo.shtm", this::serverInfo);
		routes.url("http://www.livecourse.example/zbapi/api/live/getcurtime.shtm", call -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("time", System.currentTimeMillis());
			return Reply.json(reply);
		});
		routes.url("http://www.livecourse.example/op/api/live/getZbCourseInfo.shtm", this::courseInfo);
		routes.url("http://www.livecourse.example/zbapi/api/fms/ippolicy_failoverlist_zbcdn.shtm", this::lines);
		routes.url("http://m.livecourse.example/api/live/services/getPollUrlPath.shtm", this::stream);
		routes.url("http://live.webcast.example/live/question/questionSearch.shtm", this::question);
	}

	private JsonObject live() {
		return backend.data("live.json").getAsJsonObject();
	}

	private JsonObject course(String code) {
		for (JsonElement c : live().getAsJsonArray("courses")) {
			if (c.getAsJsonObject().get("code").getAsString().equals(code)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	/** StartActivity/Welcome's key: the first 16 hex digits of the MD5. */
	static String key16(String text) {
		return Codec.md5(text).substring(0, 16);
	}

	/** The course list page; each course calls StartActivity.setUserInfo with its signed entry. */
	private Reply login(Call call) {
		String user = call.param("userName");
		String sid = call.param("sid");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>我的直播</title></head><body>");
		if (user.isEmpty() || !key16(user + sid + call.param("domain") + URL_KEY + call.param("t")).equals(call.param("key"))) {
			html.append("<p>登录失败</p>");
		} else {
			String t = String.valueOf(System.currentTimeMillis());
			for (JsonElement e : live().getAsJsonArray("courses")) {
				JsonObject c = e.getAsJsonObject();
				String code = c.get("code").getAsString();
				String md5 = key16(code + user + t + user + URL_KEY + sid);
				html.append("<p><a href=\"javascript:StartActivity.setUserInfo('").append(code).append("','").append(user)
						.append("','").append(user).append("','").append(user).append("','").append(t).append("','")
						.append(md5).append("','").append(sid).append("')\">").append(c.get("roomName").getAsString())
						.append("</a></p>");
			}
		}
		return new Reply(200, "text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** {rtn:1, roomid} for a signed entry to a known course, else {rtn:0}. */
	private Reply roomInit(Call call) {
		JsonObject course = course(call.param("coursecode"));
		String key = key16(call.param("userId") + call.param("username") + call.param("coursecode") + call.param("t") + KEY_SALT);
		JsonObject reply = new JsonObject();
		if (course == null || !key.equals(call.param("key"))) {
			reply.addProperty("rtn", 0);
		} else {
			reply.addProperty("rtn", 1);
			reply.addProperty("roomid", course.get("roomId").getAsInt());
		}
		return Reply.json(reply);
	}

	private synchronized Reply serverInfo(Call call) {
		if (rooms == null) {
			rooms = new Room(new InetSocketAddress("127.0.0.1", 0));
			rooms.setReuseAddr(true);
			rooms.start();
			rooms.awaitStart();
		}
		JsonObject addr = new JsonObject();
		addr.addProperty("addr", "live-api.example");
		addr.addProperty("port", rooms.getPort());
		addr.addProperty("weight", 1);
		JsonArray list = new JsonArray();
		list.add(addr);
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "200");
		reply.add("list", list);
		return Reply.json(reply);
	}

	private Reply courseInfo(Call call) {
		JsonObject course = course(call.param("coursecode"));
		JsonObject reply = new JsonObject();
		if (course == null) {
			reply.addProperty("code", "0");
			return Reply.json(reply);
		}
		reply.addProperty("code", "1");
		for (String name : new String[] { "teacherName", "intro", "roomName", "teacherImgUrl" }) {
			reply.add(name, course.get(name));
		}
		return Reply.json(reply);
	}

	/** The play lines: JSON, "=", then the key asked with (the app reads up to "}="). */
	private Reply lines(Call call) {
		JsonObject reply = new JsonObject();
		boolean signed = Codec.md5(call.param("nowtime") + KEY_SALT).equals(call.param("key"));
		reply.addProperty("ret", signed ? 1 : 0);
		if (signed) {
			reply.add("list", live().getAsJsonArray("lines"));
		}
		return Reply.text(200, reply + "=" + call.param("key"));
	}

	/** The stream name of a mode (2 desktop, 3 class), DES-encrypted, as {desc}=. */
	private Reply stream(Call call) throws Exception {
		DESKeySpec spec = new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		String name = "live_" + call.param("mode") + "_" + call.param("cdnType");
		JsonObject reply = new JsonObject();
		reply.addProperty("desc", Base64.getEncoder().encodeToString(cipher.doFinal(name.getBytes(StandardCharsets.UTF_8))));
		return Reply.text(200, reply + "=");
	}

	/** {state:1, questions:[the question with that _id]}, {state:0} for an unknown id. */
	private Reply question(Call call) {
		JsonArray found = new JsonArray();
		for (JsonElement q : live().getAsJsonArray("questions")) {
			if (q.getAsJsonObject().get("_id").getAsString().equals(call.param("_id"))) {
				found.add(q);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("state", found.size() > 0 ? 1 : 0);
		reply.add("questions", found);
		return Reply.json(reply);
	}

	/** A picture for the chat: the reply is its large and small name, "null" when no file came. */
	private synchronized Reply uploadImage(Call call) {
		byte[] file = file(call);
		if (file == null) {
			return Reply.text(200, "null");
		}
		String name = (++uploads) + "_" + call.param("imagename");
		String small = "s_" + name;
		for (String stored : new String[] { name, small }) {
			routes.url("http://gongxiang.livecourse.example/pic/chat/" + stored, c -> new Reply(200, "image/jpeg", file));
		}
		return Reply.text(200, name + "," + small);
	}

	/** A recording for the chat, signed with the room, user and type: {path}, as GB2312. */
	private synchronized Reply uploadMedia(Call call) {
		byte[] file = file(call);
		String key = key16(call.param("csid") + call.param("username") + call.param("msgtype") + "UPLOAD_KEY_SALT");
		if (file == null || !key.equals(call.param("key"))) {
			return Reply.text(403, "{}");
		}
		String path = "media/" + (++uploads) + (call.param("msgtype").equals("1") ? ".mp4" : ".amr");
		routes.url("http://www.livecourse.example/chat/" + path, c -> new Reply(200, "application/octet-stream", file));
		JsonObject reply = new JsonObject();
		reply.addProperty("path", path);
		return new Reply(200, "text/plain;charset=GB2312", reply.toString().getBytes(java.nio.charset.Charset.forName("GB2312")));
	}

	/** The "file" part of a multipart/form-data body. */
	private static byte[] file(Call call) {
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		int name = body.indexOf("name=\"file\"");
		if (name < 0) {
			return null;
		}
		String boundary = body.substring(0, body.indexOf("\r\n"));
		int start = body.indexOf("\r\n\r\n", name) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** One member of a room. */
	private static final class Member {
		String room;
		String username;
		String nickname;
		String role;
	}

	/** The classroom websocket server: every room's members and current lecture page. */
	private final class Room extends WebSocketServer {
		private final Map<WebSocket, Member> members = new ConcurrentHashMap<>();
		private final Map<String, JsonObject> lecture = new ConcurrentHashMap<>();
		private final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

		Room(InetSocketAddress address) {
			super(address);
		}

		void awaitStart() {
			try {
				started.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public synchronized void onMessage(WebSocket conn, String message) {
			JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
			String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
			Member member = members.get(conn);
			if ("join".equals(cmd)) {
				join(conn, msg);
				return;
			}
			if (member == null) {
				return;
			}
			msg.addProperty("username", member.username);
			msg.addProperty("nickname", member.nickname);
			msg.addProperty("role", member.role);
			if (!msg.has("time")) {
				msg.addProperty("time", System.currentTimeMillis());
			}
			if ("chat".equals(cmd) || "answer".equals(cmd)) {
				toRoom(member.room, msg);
			} else if ("teacher".equals(member.role)) {
				if ("flip".equals(cmd)) {
					lecture.put(member.room, JsonParser.parseString(msg.get("content").getAsString()).getAsJsonObject());
				}
				toRoom(member.room, msg);
			}
		}

		/** A member joins with content {roomId}; the room hears "join" with the count, the newcomer the current page. */
		private void join(WebSocket conn, JsonObject msg) {
			JsonObject content = JsonParser.parseString(msg.get("content").getAsString()).getAsJsonObject();
			Member member = new Member();
			member.room = content.get("roomId").getAsString();
			member.username = msg.get("username").getAsString();
			member.nickname = msg.has("nickname") ? msg.get("nickname").getAsString() : member.username;
			member.role = member.username.equals(live().getAsJsonObject("teacher").get("username").getAsString()) ? "teacher" : "student";
			members.put(conn, member);
			toRoom(member.room, presence("join", member, conn));
			JsonObject page = lecture.get(member.room);
			if (page == null) {
				for (JsonElement c : live().getAsJsonArray("courses")) {
					if (c.getAsJsonObject().get("roomId").getAsString().equals(member.room)) {
						page = c.getAsJsonObject().getAsJsonObject("lecture");
					}
				}
			}
			if (page != null) {
				JsonObject flip = new JsonObject();
				flip.addProperty("cmd", "flip");
				flip.addProperty("role", "teacher");
				flip.addProperty("content", page.toString());
				flip.addProperty("time", System.currentTimeMillis());
				conn.send(flip.toString());
			}
		}

		/** join/leave with the room's count; md5 marks the connection (the app tells its teacher's leave by it). */
		private JsonObject presence(String cmd, Member member, WebSocket conn) {
			JsonObject msg = new JsonObject();
			msg.addProperty("md5", Integer.toHexString(System.identityHashCode(conn)));
			msg.addProperty("cmd", cmd);
			msg.addProperty("username", member.username);
			msg.addProperty("nickname", member.nickname);
			msg.addProperty("role", member.role);
			msg.addProperty("cnum", count(member.room));
			msg.addProperty("time", System.currentTimeMillis());
			return msg;
		}

		private int count(String room) {
			int n = 0;
			for (Member m : members.values()) {
				n += m.room.equals(room) ? 1 : 0;
			}
			return n;
		}

		/** Sends to every member of the room. */
		private void toRoom(String room, JsonObject msg) {
			List<WebSocket> to = new ArrayList<>();
			for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
				if (e.getValue().room.equals(room)) {
					to.add(e.getKey());
				}
			}
			for (WebSocket conn : to) {
				try {
					conn.send(msg.toString());
				} catch (WebsocketNotConnectedException e) {
					// the member is closing: its onClose tells the room; the others still hear the message
				}
			}
		}

		@Override
		public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
			Member member = members.remove(conn);
			if (member != null) {
				toRoom(member.room, presence("leave", member, conn));
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			ex.printStackTrace();
		}
	}
}
