package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The "My" tab of the backend's stand-in: the profile (USER_DATA, MODIFY_USER_DATA, the avatar by
 * USER_UPLOAD_INFO), the password change (MODIFY_USER_PASSWORD), the points account page
 * (USER_ACCOUNT), the coupons (USER_COUPON_INFO, USER_COUPON_COWER), the feedback upload and the
 * settings screen's recommended apps (data/apps.json). A change is written to the user of
 * data/users.json in memory, so later answers show it for the run.
 */
final class ProfileArea implements Area {
	private static final String[] FIELDS = { "nickName", "sex", "address", "birthday", "fullName",
			"mobilePhone", "email", "province", "city", "sign", "iconUrl" };
	private final Backend backend;
	private final Accounts accounts;
	/** The feedback received, for the run: content and contact. */
	static final JsonArray feedback = new JsonArray();

	ProfileArea(Backend backend) {
		this.backend = backend;
		this.accounts = backend.accounts;
	}

	@Override
	public void register(Routes routes) {
		routes.key("USER_DATA", this::userData);
		routes.key("MODIFY_USER_DATA", this::modify);
		routes.key("MODIFY_USER_PASSWORD", this::password);
		routes.key("USER_UPLOAD_INFO", this::avatar);
		routes.key("USER_ACCOUNT", this::account);
		routes.key("USER_COUPON_INFO", this::coupons);
		routes.key("USER_COUPON_COWER", this::couponPage);
		routes.url("http://service.example/analysisApi/uploadFeedback.shtm", this::feedback);
		routes.url("http://service.example/analysisApi/getReccommendList.shtm", this::recommended);
	}

	/** The user the call names by userID (or uid), or null. */
	private JsonObject user(Call call) {
		String uid = call.param("userID").isEmpty() ? call.param("uid") : call.param("userID");
		return uid.isEmpty() ? null : accounts.userById(uid);
	}

	/** {code:"1", uid, userdata:{...}} with the share of the fields filled as fullC. */
	private Reply userData(Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return Reply.json(AccountArea.code("0", "no such user"));
		}
		JsonObject data = new JsonObject();
		int filled = 0;
		for (String field : FIELDS) {
			String value = field("fullName".equals(field) ? "fullname" : field, user);
			data.addProperty(field, value);
			filled += value.isEmpty() ? 0 : 1;
		}
		data.addProperty("fullC", filled * 100 / FIELDS.length + "%");
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("uid", user.get("uid").getAsString());
		reply.add("userdata", data);
		return Reply.json(reply);
	}

	private static String field(String name, JsonObject user) {
		return user.has(name) ? user.get(name).getAsString() : "";
	}

	/** Writes each profile field the call carries; a phone number must have 11 digits. */
	private Reply modify(Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return Reply.json(AccountArea.code("0", "no such user"));
		}
		if (!call.param("mobilePhone").isEmpty() && !call.param("mobilePhone").matches("1\\d{10}")) {
			return Reply.json(AccountArea.code("0", "wrong phone number"));
		}
		for (String field : FIELDS) {
			if (call.params.containsKey(field)) {
				user.addProperty("fullName".equals(field) ? "fullname" : field, call.param(field));
			}
		}
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code:"1"} when oldpassword is the user's password; the new one holds from then on. */
	private Reply password(Call call) {
		JsonObject user = user(call);
		if (user == null || !call.param("oldpassword").equals(field("password", user))) {
			return Reply.json(AccountArea.code("0", "wrong password"));
		}
		if (call.param("newpassword").length() < 6) {
			return Reply.json(AccountArea.code("0", "the new password is too short"));
		}
		user.addProperty("password", call.param("newpassword"));
		return Reply.json(AccountArea.code("1", ""));
	}

	/** The avatar's address (imgurl) becomes the user's iconUrl. */
	private Reply avatar(Call call) {
		JsonObject user = user(call);
		if (user == null || call.param("imgurl").isEmpty()) {
			return Reply.json(AccountArea.code("0", "no image"));
		}
		user.addProperty("iconUrl", call.param("imgurl"));
		return Reply.json(AccountArea.code("1", ""));
	}

	private Reply account(Call call) {
		JsonObject user = user(call);
		return html(user == null ? "Please sign in." : "Points of " + field("username", user) + ": 0");
	}

	/** {code:"1", stateAndType}: the coupon states and types, as a JSON string. */
	private Reply coupons(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("stateAndType", "{state:[{key:'all',value:'All'},{key:'1',value:'Unused'},{key:'2',value:'Used'},{key:'3',value:'Expired'}],"
				+ "type:[{key:'all',value:'All'},{key:'1',value:'Course'},{key:'2',value:'Book'}]}");
		return Reply.json(reply);
	}

	private Reply couponPage(Call call) {
		return html("No coupons (" + call.param("param1") + ", " + call.param("param2") + ")");
	}

	/** Keeps the feedback (content and contact) and answers {code:"1"}; empty content is refused. */
	private Reply feedback(Call call) {
		if (call.param("content").isEmpty()) {
			return Reply.json(AccountArea.code("0", "no content"));
		}
		JsonObject item = new JsonObject();
		item.addProperty("content", call.param("content"));
		item.addProperty("email", call.param("email"));
		synchronized (feedback) {
			feedback.add(item);
		}
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code:"1", appList:[{appName, iconUrl}]}: the school's other apps, for an app (appKey) of data/apps.json. */
	private Reply recommended(Call call) {
		JsonArray list = new JsonArray();
		boolean known = false;
		for (JsonElement e : backend.data("apps.json").getAsJsonArray()) {
			JsonObject app = e.getAsJsonObject().deepCopy();
			if (app.remove("appKey").getAsString().equals(call.param("appKey"))) {
				known = true;
			} else {
				list.add(app);
			}
		}
		if (!known) {
			return Reply.json(AccountArea.code("0", "unknown app"));
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("appList", list);
		return Reply.json(reply);
	}

	private static Reply html(String body) {
		return new Reply(200, "text/html;charset=UTF-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
