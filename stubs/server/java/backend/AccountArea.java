package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

/**
 * The backend's stand-in, sign-in and the session: the access token (GET_TOKEN_API), login (USER_LOGIN), the offline
 * allowance (OFFLINE_USE_TIME), the login count (USER_LOGIN_TIMES) and WatchDogThread's session
 * check on portal.example.
 */
final class AccountArea implements Area {
	private final Backend backend;
	private final Accounts accounts;

	AccountArea(Backend backend) {
		this.backend = backend;
		this.accounts = backend.accounts;
	}

	@Override
	public void register(Routes routes) {
		routes.key("GET_TOKEN_API", this::token);
		routes.key("USER_LOGIN", this::login);
		routes.key("OFFLINE_USE_TIME", this::offlineTime);
		routes.key("USER_LOGIN_TIMES", this::loginTimes);
		routes.url("http://portal.example/api/index.php", this::portal);
	}

	/** {code:"1", paramValue}: the token, its longtime and timeout, encoded as RequestCodec reads them. */
	private Reply token(Call call) {
		Accounts.Token token = accounts.issueToken();
		JsonObject data = new JsonObject();
		data.addProperty("token", token.token);
		data.addProperty("longtime", token.longtime);
		data.addProperty("timeout", String.valueOf(accounts.site("tokenMinutes")));
		JsonObject reply = code("1", "");
		reply.addProperty("paramValue", Codec.encodeRequestData(backend.settings, data.toString()));
		return Reply.json(reply);
	}

	/**
	 * The codes LoginRequest's callers read: "0" signed in, "101" no live token (the app fetches one
	 * and tries again), "-5" no such user, "-1" wrong password, "-12" more devices than the account
	 * allows, "-14" a locked account, "-19" a signature that does not check out.
	 */
	private Reply login(Call call) {
		Accounts.Token token = accounts.token(call.param("ltime"));
		if (token == null || token.expires < System.currentTimeMillis()) {
			return Reply.json(code("101", "token expired"));
		}
		String username = call.param("username");
		String passwd = call.param("passwd");
		String pkey = Codec.md5(username + call.param("domain") + passwd + "android"
				+ backend.settings.getProperty("PERSONAL_KEY1") + token.token);
		if (!pkey.equalsIgnoreCase(call.param("pkey"))) {
			return Reply.json(code("-19", "bad signature"));
		}
		JsonObject user = accounts.user(username);
		if (user == null) {
			return Reply.json(code("-5", "no such user"));
		}
		if (user.has("locked") && user.get("locked").getAsBoolean()) {
			return Reply.json(code("-14", "this account is locked"));
		}
		if (!Codec.encodePassword(backend.settings, user.get("password").getAsString()).equals(passwd)) {
			return Reply.json(code("-1", "wrong password"));
		}
		String uid = user.get("uid").getAsString();
		if (!accounts.bindDevice(user, call.param("mid"))) {
			return Reply.json(code("-12", "this account is in use on too many devices"));
		}
		token.uid = uid;
		Accounts.Session session = accounts.open(uid, call.param("mid"));
		JsonObject reply = code("0", "");
		reply.addProperty("ssouid", uid);
		reply.addProperty("sid", session.sid);
		for (String field : new String[] { "username", "fullname", "iconUrl", "schoolID", "notify", "mobilePhone", "email" }) {
			reply.add(field, user.get(field));
		}
		return Reply.json(reply);
	}

	/** {code:"1", result:<minutes>}: how long the user may use the app offline. */
	private Reply offlineTime(Call call) {
		JsonObject user = accounts.userById(call.param("uid"));
		if (user == null) {
			return Reply.json(code("0", "no such user"));
		}
		JsonObject reply = code("1", "");
		reply.addProperty("result", user.get("offlineMinutes").getAsString());
		return Reply.json(reply);
	}

	/** Records that the user signed in today; answers the days in a row and the days this year. */
	private Reply loginTimes(Call call) {
		if (accounts.userById(call.param("userID")) == null) {
			return Reply.json(code("0", "no such user"));
		}
		Set<LocalDate> days = accounts.loginDays.computeIfAbsent(call.param("userID"), uid -> new TreeSet<>());
		LocalDate today = LocalDate.now();
		days.add(today);
		int row = 0;
		while (days.contains(today.minusDays(row))) {
			row++;
		}
		JsonObject reply = code("1", "");
		reply.addProperty("continuousLogDays", String.valueOf(row));
		reply.addProperty("yearLogTimes", String.valueOf(days.stream().filter(d -> d.getYear() == today.getYear()).count()));
		return Reply.json(reply);
	}

	/**
	 * portal.example's member API. cmd=ucChkUserLogin checks a session and answers XML {@code <code>}:
	 * "1" live, "-7" the user has since signed in on another device, "-19" the session is unknown,
	 * replaced on this device, or timed out.
	 */
	private Reply portal(Call call) {
		String code;
		if (!"ucChkUserLogin".equals(call.param("cmd"))) {
			code = "-1";
		} else {
			Accounts.Session session = accounts.session(call.param("sid"));
			if (session == null || !session.uid.equals(call.param("ssouid"))) {
				code = "-19";
			} else if (accounts.current(session.uid) != session) {
				code = accounts.current(session.uid).mid.equals(session.mid) ? "-19" : "-7";
			} else if (accounts.isOvertime(session)) {
				code = "-19";
			} else {
				session.lastSeen = System.currentTimeMillis();
				code = "1";
			}
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code></result>");
	}

	static JsonObject code(String code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}
}
