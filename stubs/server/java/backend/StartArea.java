package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The backend's stand-in, what the app asks at start-up: the splash ad, the update check, the notices (getPrompt) and the
 * private key that signs later calls (SPLASH_PRIVATE_KEY). Data: data/start.json, data/site.json.
 */
final class StartArea implements Area {
	private final Backend backend;

	StartArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.url("http://ads.app.example/analysisApi/getAdvertisePage.shtm", this::ad);
		routes.url("http://manage.mobile.example/analysisApi/upgrade/constraintUpgradeNew.shtm", this::update);
		routes.url("http://manage.mobile.example/analysisApi/getPrompt.shtm", this::prompts);
		routes.key("SPLASH_PRIVATE_KEY", this::privateKey);
	}

	private JsonObject start() {
		return backend.data("start.json").getAsJsonObject();
	}

	/** {code:"1", advertisePageInfo:{url, stayTime}}: the ad of the caller's platform running today, or "". */
	private Reply ad(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("advertisePageInfo", "");
		String today = LocalDate.now().toString();
		for (JsonElement e : start().getAsJsonArray("ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (ad.get("platformSource").getAsString().equals(call.param("platformSource"))
					&& ad.get("from").getAsString().compareTo(today) <= 0 && ad.get("to").getAsString().compareTo(today) >= 0) {
				JsonObject info = new JsonObject();
				info.add("url", ad.get("url"));
				info.add("stayTime", ad.get("stayTime"));
				reply.add("advertisePageInfo", info);
				break;
			}
		}
		return Reply.json(reply);
	}

	/**
	 * {code:"1", update, Downloadpath, info, vercode, vername, ignoreday} for the caller's version
	 * (versioncode carries the version name): update "0" when it is the latest, "2" (forced) when it
	 * is older than the release's minVersion, "1" otherwise. Code "0" when the version is unreadable.
	 */
	private Reply update(Call call) {
		JsonObject release = start().getAsJsonObject("release");
		int[] version = version(call.param("versioncode"));
		if (version == null) {
			return Reply.json(AccountArea.code("0", "unknown version"));
		}
		String update = compare(version, version(release.get("vername").getAsString())) >= 0 ? "0"
				: compare(version, version(release.get("minVersion").getAsString())) < 0 ? "2" : "1";
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("update", update);
		for (String field : new String[] { "Downloadpath", "info", "vercode", "vername", "ignoreday" }) {
			reply.add(field, release.get(field));
		}
		return Reply.json(reply);
	}

	/** 1.2.10 as {1, 2, 10}; null when it is not such a version. */
	private static int[] version(String name) {
		if (!name.matches("\\d+(\\.\\d+)*")) {
			return null;
		}
		String[] parts = name.split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		return numbers;
	}

	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	/** {code:"1", listPrompt:[{promptCode, promptContext}]}: the notices of the caller's platform. */
	private Reply prompts(Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement e : start().getAsJsonArray("prompts")) {
			JsonObject prompt = e.getAsJsonObject();
			if (prompt.get("platformSource").getAsString().equals(call.param("platformSource"))) {
				JsonObject item = new JsonObject();
				item.add("promptCode", prompt.get("promptCode"));
				item.add("promptContext", prompt.get("promptContext"));
				list.add(item);
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("listPrompt", list);
		return Reply.json(reply);
	}

	/** {code:"1", privateKey, longtime}: the key the app signs later calls with, and the server time. */
	private Reply privateKey(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("privateKey", backend.data("site.json").getAsJsonObject().get("privateKey").getAsString());
		reply.addProperty("longtime", String.valueOf(System.currentTimeMillis()));
		return Reply.json(reply);
	}
}
