package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The member account beyond sign-in: registration (USER_REGISTER, form and web page), the
 * user-exists check (cmd=ucChkExist), SMS codes and the password reset by code (send_note_verify_code,
 * modify_password1, USER_GET_VERTIFYCODE), the bound devices (GET_EQUIPMENT, USER_RESET_DEVICE,
 * USER_DEVICE_CONTROL, changeMid.php) and logout (USER_LOGIN_OUT). New users are kept in memory,
 * for the run, beside those of data/users.json.
 */
public final class MemberArea implements Area {
	private final Backend backend;
	private final Accounts accounts;
	private static final SecureRandom random = new SecureRandom();
	/** The last SMS code sent to a phone is the system property INBOX + phone: the phone's inbox, seen by every class loader of the run. */
	private static final String INBOX = "backend.sms.";

	MemberArea(Backend backend) {
		this.backend = backend;
		this.accounts = backend.accounts;
	}

	@Override
	public void register(Routes routes) {
		routes.key("USER_REGISTER", this::register);
		routes.url("http://portal.learning.example/api/index.php", this::userExists);
		routes.key("send_note_verify_code", this::sendSmsCode);
		routes.key("modify_password1", this::resetPassword);
		routes.key("USER_GET_VERTIFYCODE", this::phoneCode);
		routes.key("GET_EQUIPMENT", this::devices);
		routes.key("USER_RESET_DEVICE", this::resetDevices);
		routes.key("USER_DEVICE_CONTROL", this::devicePage);
		routes.url("http://portal.learning.example/interface/changeMid.php", this::changeMid);
		routes.key("USER_LOGIN_OUT", this::logout);
	}

	/**
	 * POST (RegisterRequest/RegisterRequest2): XML {@code <code>} "0" with the new ssouid, "-1" a name
	 * already taken, "-2" a name or password missing. GET: the registration page, whose form posts
	 * here with web=1 and hands the result to the app's JavaScriptInterface.registerFinished.
	 */
	private Reply register(Call call) {
		if (!"POST".equals(call.method)) {
			return html("<form method=\"post\"><input type=\"hidden\" name=\"web\" value=\"1\">"
					+ "<input name=\"username\"><input name=\"passwd\" type=\"password\"><input name=\"mobile\">"
					+ "<button>Register</button></form>");
		}
		String name = call.param("username").trim();
		String code;
		String uid = "";
		if (name.isEmpty() || call.param("passwd").isEmpty()) {
			code = "-2";
		} else if (accounts.user(name) != null) {
			code = "-1";
		} else {
			code = "0";
			uid = addUser(name, call.param("passwd"), call.param("mobile"));
		}
		if ("1".equals(call.param("web"))) {
			JsonObject result = new JsonObject();
			result.addProperty("code", code);
			result.addProperty("userName", name);
			result.addProperty("pwd", Codec.encodeRequestData(backend.settings, call.param("passwd")));
			result.addProperty("mobile", Codec.encodeRequestData(backend.settings, call.param("mobile")));
			result.addProperty("ssouid", uid);
			return html("<script>JavaScriptInterface.registerFinished('" + result + "');</script>");
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code><ssouid>" + uid
				+ "</ssouid></result>");
	}

	private synchronized String addUser(String name, String password, String mobile) {
		JsonArray users = backend.data("users.json").getAsJsonArray();
		long uid = 100000;
		for (JsonElement e : users) {
			uid = Math.max(uid, Long.parseLong(e.getAsJsonObject().get("uid").getAsString()));
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", String.valueOf(uid + 1));
		user.addProperty("username", name);
		user.addProperty("password", password);
		user.addProperty("fullname", "");
		user.addProperty("email", "");
		user.addProperty("mobilePhone", mobile);
		user.addProperty("iconUrl", "");
		user.addProperty("schoolID", "");
		user.addProperty("notify", "");
		user.addProperty("maxDevices", 2);
		user.addProperty("offlineMinutes", 5760);
		user.add("subjects", new JsonArray());
		users.add(user);
		return String.valueOf(uid + 1);
	}

	/** cmd=ucChkExist: XML {@code <code>} "-2" when no user has the name, else "1" with the count. */
	private Reply userExists(Call call) {
		boolean exists = "ucChkExist".equals(call.param("cmd")) && !call.param("username").isEmpty()
				&& accounts.user(call.param("username")) != null;
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + (exists ? "1" : "-2")
				+ "</code><msg></msg><count>" + (exists ? 1 : 0) + "</count><domainlist></domainlist></result>");
	}

	/**
	 * {code:"1", verifycode, uid} when the phone is the user's own: the code goes to the phone, the
	 * reply holds MD5(code + USER_NOTIFY_KEY), which the app checks the typed code against.
	 */
	private Reply sendSmsCode(Call call) {
		JsonObject user = accounts.user(call.param("userName"));
		if (user == null || !call.param("phone").equals(user.get("mobilePhone").getAsString())) {
			return Reply.json(AccountArea.code("0", "the phone number is not the user's"));
		}
		String sms = newCode(call.param("phone"));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("verifycode", Codec.md5(sms + backend.settings.getProperty("USER_NOTIFY_KEY")));
		reply.addProperty("uid", user.get("uid").getAsString());
		return Reply.json(reply);
	}

	/** {code:"1"} and the new password when verifyCode is the code last sent to the user's phone. */
	private Reply resetPassword(Call call) {
		JsonObject user = accounts.userById(call.param("uid"));
		String phone = user == null ? "" : user.get("mobilePhone").getAsString();
		if (user == null || call.param("passwd").isEmpty() || !call.param("verifyCode").equals(sentCode(phone))) {
			return Reply.json(AccountArea.code("0", "wrong verification code"));
		}
		System.clearProperty(INBOX + phone);
		user.addProperty("password", call.param("passwd"));
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code:"1", codeVerify}: the code sent to the phone, as the MD5 of code + USER_NOTIFY_KEY. */
	private Reply phoneCode(Call call) {
		if (call.param("phone").isEmpty()) {
			return Reply.json(AccountArea.code("-2", "no phone number"));
		}
		String sms = newCode(call.param("phone"));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("codeVerify", Codec.md5(sms + backend.settings.getProperty("USER_NOTIFY_KEY")));
		return Reply.json(reply);
	}

	/** The code last sent to the phone (what its owner reads from the SMS), or null. */
	public static synchronized String sentCode(String phone) {
		return System.getProperty(INBOX + phone);
	}

	private static synchronized String newCode(String phone) {
		String sms = String.format("%06d", random.nextInt(1_000_000));
		System.setProperty(INBOX + phone, sms);
		return sms;
	}

	/** {code:"1", mlist:[{id, appname, mname, mid, beself, delflag}]}: the devices bound to userID. */
	private Reply devices(Call call) {
		if (accounts.userById(call.param("userID")) == null) {
			return Reply.json(AccountArea.code("0", "no such user"));
		}
		JsonArray list = new JsonArray();
		int id = 1;
		for (String mid : accounts.devices(call.param("userID"))) {
			JsonObject device = new JsonObject();
			device.addProperty("id", String.valueOf(id++));
			device.addProperty("appname", call.param("appname"));
			device.addProperty("mname", mid);
			device.addProperty("mid", mid);
			device.addProperty("beself", mid.equals(call.param("mid")) ? "1" : "0");
			device.addProperty("delflag", "0");
			list.add(device);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("mlist", list);
		return Reply.json(reply);
	}

	/** The device reset page: unbinds every device of the user and tells the app (clearDeviceSucess). */
	private Reply resetDevices(Call call) {
		JsonObject user = accounts.user(call.param("username"));
		if (user == null) {
			return html("<p>No such user.</p>");
		}
		accounts.devices(user.get("uid").getAsString()).clear();
		return html("<p>All devices were removed.</p><script>JavaScriptInterface.clearDeviceSucess();</script>");
	}

	/**
	 * The device page: lists the devices of the user userName, each with a remove button that tells the app
	 * (removeSuccess), which unbinds it through changeMid.php.
	 */
	private Reply devicePage(Call call) {
		JsonObject user = accounts.user(call.param("userName"));
		StringBuilder page = new StringBuilder("<ul>");
		if (user != null) {
			for (String mid : accounts.devices(user.get("uid").getAsString())) {
				page.append("<li>").append(mid)
						.append(" <button onclick=\"JavaScriptInterface.removeSuccess()\">Remove</button></li>");
			}
		}
		return html(page.append("</ul>").toString());
	}

	/** Unbinds the device mid from the user ssouid: XML {@code <code>} "0", or "-1" for no such user. */
	private Reply changeMid(Call call) {
		JsonObject user = accounts.userById(call.param("ssouid"));
		String code = "-1";
		if (user != null) {
			accounts.devices(user.get("uid").getAsString()).remove(call.param("mid"));
			code = "0";
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code><msg></msg></result>");
	}

	/** Ends the user's live session: {code:"1"}. */
	private Reply logout(Call call) {
		String uid = call.param("uid").isEmpty() ? call.param("userID") : call.param("uid");
		if (accounts.current(uid) == null) {
			return Reply.json(AccountArea.code("0", "not logged in"));
		}
		accounts.close(uid);
		return Reply.json(AccountArea.code("1", ""));
	}

	private static Reply html(String body) {
		return new Reply(200, "text/html;charset=UTF-8",
				("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
