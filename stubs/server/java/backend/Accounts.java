package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The users of data/users.json and what the backend's stand-in hands them: access tokens (by the
 * "longtime" each carries), sessions (by sid, one live session per user), the devices each user
 * has signed in from, and the days each user signed in on.
 */
final class Accounts {

	static final class Token {
		final String token = UUID.randomUUID().toString().replace("-", "");
		final String longtime;
		final long expires;
		/** The user who signed in with this token, if any. */
		String uid;

		Token(String longtime, long expires) {
			this.longtime = longtime;
			this.expires = expires;
		}
	}

	static final class Session {
		final String sid = UUID.randomUUID().toString().replace("-", "");
		final String uid;
		final String mid;
		long lastSeen = System.currentTimeMillis();

		Session(String uid, String mid) {
			this.uid = uid;
			this.mid = mid;
		}
	}

	private final Backend backend;
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Session> current = new HashMap<>();
	private final Map<String, Set<String>> devices = new HashMap<>();
	final Map<String, Set<LocalDate>> loginDays = new HashMap<>();

	Accounts(Backend backend) {
		this.backend = backend;
	}

	/** The user who signs in as {@code name}: user name, mobile phone or e-mail; null if none. */
	JsonObject user(String name) {
		for (JsonElement e : backend.data("users.json").getAsJsonArray()) {
			JsonObject user = e.getAsJsonObject();
			for (String field : new String[] { "username", "mobilePhone", "email" }) {
				if (user.has(field) && user.get(field).getAsString().equalsIgnoreCase(name.trim())) {
					return user;
				}
			}
		}
		return null;
	}

	JsonObject userById(String uid) {
		for (JsonElement e : backend.data("users.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	Token issueToken() {
		long now = System.currentTimeMillis();
		long longtime = now;
		while (tokens.containsKey(String.valueOf(longtime))) {
			longtime++;
		}
		Token token = new Token(String.valueOf(longtime), now + site("tokenMinutes") * 60_000L);
		tokens.put(token.longtime, token);
		return token;
	}

	/** The token handed out with this longtime, or null. */
	Token token(String longtime) {
		return tokens.get(longtime);
	}

	/** The token with this value, or null. */
	Token tokenByValue(String value) {
		for (Token token : tokens.values()) {
			if (token.token.equals(value)) {
				return token;
			}
		}
		return null;
	}

	/**
	 * Binds the device to the user unless the user already has as many devices as "maxDevices"
	 * allows; false then.
	 */
	boolean bindDevice(JsonObject user, String mid) {
		Set<String> mids = devices.computeIfAbsent(user.get("uid").getAsString(), uid -> new HashSet<>());
		if (mids.contains(mid)) {
			return true;
		}
		if (mids.size() >= user.get("maxDevices").getAsInt()) {
			return false;
		}
		mids.add(mid);
		return true;
	}

	/** The devices bound to the user (modifiable). */
	Set<String> devices(String uid) {
		return devices.computeIfAbsent(uid, u -> new HashSet<>());
	}

	/** Ends the user's live session (logout): its sid is no longer known. */
	void close(String uid) {
		Session session = current.get(uid);
		if (session != null) {
			sessions.remove(session.sid);
		}
	}

	/** A new session for the user; the one before it (on any device) ends. */
	Session open(String uid, String mid) {
		Session session = new Session(uid, mid);
		sessions.put(session.sid, session);
		current.put(uid, session);
		return session;
	}

	Session session(String sid) {
		return sessions.get(sid);
	}

	/** The user's live session: the one of the latest sign-in. */
	Session current(String uid) {
		return current.get(uid);
	}

	/** Whether the session has gone unused longer than "sessionMinutes". */
	boolean isOvertime(Session session) {
		return System.currentTimeMillis() - session.lastSeen > site("sessionMinutes") * 60_000L;
	}

	/** A number from data/site.json. */
	long site(String name) {
		return backend.data("site.json").getAsJsonObject().get(name).getAsLong();
	}
}
