package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Stand-in for the backend's checks of offline course packages (the course import screen): which of
 * a package's classes the user bought (IMOPRT_CWARE_VERIFY: payFlag 1 only for a class of a subject
 * in the user's "subjects" in data/users.json), and the key a bought class's package video is
 * re-keyed from (GET_KEY_URL: the class's "zipKey" in data/cwares.json).
 */
final class ImportArea implements Area {
	private final Backend backend;

	ImportArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("IMOPRT_CWARE_VERIFY", this::verify);
		routes.key("GET_KEY_URL", this::key);
	}

	/** {code, cwidInfo:[{cwid, payFlag}]} for the comma-separated "cwid" of user "uid". */
	private Reply verify(Call call) {
		JsonObject user = backend.accounts.userById(call.param("uid"));
		JsonArray info = new JsonArray();
		for (String cwid : String.valueOf(call.param("cwid")).split(",")) {
			String subject = subjectOf(cwid);
			boolean bought = user != null && subject != null
					&& user.getAsJsonArray("subjects").contains(new JsonPrimitive(subject));
			JsonObject item = new JsonObject();
			item.addProperty("cwid", cwid);
			item.addProperty("payFlag", bought ? "1" : "0");
			info.add(item);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("cwidInfo", info);
		return Reply.json(reply);
	}

	/** {code, cwareKey} for class "cwID". */
	private Reply key(Call call) {
		JsonObject cware = cware(call.param("cwID"));
		if (cware == null || !cware.has("zipKey")) {
			return Reply.json(AccountArea.code("0", "no such class"));
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("cwareKey", cware.get("zipKey"));
		return Reply.json(reply);
	}

	private String subjectOf(String cwid) {
		for (java.util.Map.Entry<String, JsonElement> subject : backend.data("cwares.json").getAsJsonObject().entrySet()) {
			for (JsonElement e : subject.getValue().getAsJsonArray()) {
				if (e.getAsJsonObject().get("cwID").getAsString().equals(cwid)) {
					return subject.getKey();
				}
			}
		}
		return null;
	}

	private JsonObject cware(String cwid) {
		String subject = subjectOf(cwid);
		if (subject == null) {
			return null;
		}
		for (JsonElement e : backend.data("cwares.json").getAsJsonObject().getAsJsonArray(subject)) {
			if (e.getAsJsonObject().get("cwID").getAsString().equals(cwid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
