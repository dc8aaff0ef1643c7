package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The backend's stand-in, push: the tags the app gives the push service for a user (GET_PUSH_TAGS),
 * and the message centre's list and detail (JPUSH_MESSAGE_LIST, JPUSH_MESSAGE_DETAIL) from
 * data/push.json, where a message with an empty uid goes to every user.
 */
final class PushArea implements Area {
	private final Backend backend;

	PushArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("GET_PUSH_TAGS", this::tags);
		routes.key("JPUSH_MESSAGE_LIST", this::messages);
		routes.key("JPUSH_MESSAGE_DETAIL", this::detail);
	}

	/**
	 * {code:1, pushMsgList:[...]}: the user's messages, newest first, rows fromRow to toRow; signed
	 * pkey=MD5(userID+appKey+platformSource+version+time+salt), the salt being the code's "PKEY_SALT".
	 */
	private Reply messages(Call call) {
		String pkey = Codec.md5(call.param("userID") + call.param("appKey") + call.param("platformSource")
				+ call.param("version") + call.param("time") + "PKEY_SALT");
		if (!pkey.equalsIgnoreCase(call.param("pkey"))) {
			return Reply.json(code(0, "bad signature"));
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.data("push.json").getAsJsonArray()) {
			JsonObject message = e.getAsJsonObject();
			String uid = message.get("uid").getAsString();
			if (uid.isEmpty() || uid.equals(call.param("userID"))) {
				JsonObject row = message.deepCopy();
				row.remove("detail");
				row.addProperty("uid", call.param("userID"));
				list.add(row);
			}
		}
		int from = Math.max(0, Integer.parseInt(call.param("fromRow")));
		int to = Math.min(list.size(), Integer.parseInt(call.param("toRow")));
		JsonArray page = new JsonArray();
		for (int i = from; i < to; i++) {
			page.add(list.get(i));
		}
		JsonObject reply = code(1, "");
		reply.add("pushMsgList", page);
		return Reply.json(reply);
	}

	/** {code:1, msgDetail:{...}}: a message with its long text; pkey=MD5(pushID+platformSource+version+time+salt). */
	private Reply detail(Call call) {
		String pkey = Codec.md5(call.param("pushID") + call.param("platformSource") + call.param("version")
				+ call.param("time") + "PKEY_SALT");
		if (!pkey.equalsIgnoreCase(call.param("pkey"))) {
			return Reply.json(code(0, "bad signature"));
		}
		for (JsonElement e : backend.data("push.json").getAsJsonArray()) {
			JsonObject message = e.getAsJsonObject();
			if (message.get("pushID").getAsString().equals(call.param("pushID"))) {
				JsonObject detail = message.deepCopy();
				detail.addProperty("pushContent", message.has("detail") ? message.get("detail").getAsString()
						: message.get("pushContent").getAsString());
				detail.remove("detail");
				JsonObject reply = code(1, "");
				reply.add("msgDetail", detail);
				return Reply.json(reply);
			}
		}
		return Reply.json(code(0, "no such message"));
	}

	private static JsonObject code(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	/** {code:1, tags:[...]}: a tag for each major and each subject the user studies. */
	private Reply tags(Call call) {
		JsonObject user = backend.accounts.userById(call.param("userID"));
		JsonObject reply = new JsonObject();
		if (user == null) {
			reply.addProperty("code", 0);
			return Reply.json(reply);
		}
		JsonArray tags = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			for (JsonElement s : major.getAsJsonArray("subjects")) {
				JsonElement id = s.getAsJsonObject().get("eduSubjectID");
				if (user.getAsJsonArray("subjects").contains(id)) {
					String majorTag = "major_" + major.get("courseEduID").getAsString();
					if (!tags.contains(new JsonPrimitive(majorTag))) {
						tags.add(majorTag);
					}
					tags.add("subject_" + id.getAsString());
				}
			}
		}
		reply.addProperty("code", 1);
		reply.add("tags", tags);
		return Reply.json(reply);
	}
}
