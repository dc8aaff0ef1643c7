package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The backend's stand-in, push: the tags the app gives the push service for a user (GET_PUSH_TAGS). */
final class PushArea implements Area {
	private final Backend backend;

	PushArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("GET_PUSH_TAGS", this::tags);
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
