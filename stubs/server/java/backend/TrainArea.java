package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The backend's stand-in, training: a class's study materials (GET_MATERIA_LLIST, by cwareID), its
 * training questions by paper (GET_TRAINQUESTION, by cwID) and the questions a user has done
 * (SAVEQUESTIONANWSER: kept for the run; retNum is how many the user has done). Data: data/train.json.
 */
final class TrainArea implements Area {
	private final Backend backend;
	private final Map<String, Set<String>> done = new HashMap<>();

	TrainArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("GET_MATERIA_LLIST", call -> list("chapterlist", "materials", call.param("cwareID")));
		routes.key("GET_TRAINQUESTION", call -> list("chapterList", "questions", call.param("cwID")));
		routes.key("SAVEQUESTIONANWSER", this::save);
	}

	/** {code:"1", name:[...]}: the class's entries of data/train.json under part; none for an unknown class. */
	private Reply list(String name, String part, String cware) {
		JsonElement entries = backend.data("train.json").getAsJsonObject().getAsJsonObject(part).get(cware);
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "1");
		reply.add(name, entries == null ? new JsonArray() : entries);
		return Reply.json(reply);
	}

	/** {code, msg, retNum}: a question done by a user; without both ids, code 0. */
	private synchronized Reply save(Call call) {
		JsonObject reply = new JsonObject();
		if (call.param("userID").isEmpty() || call.param("questionID").isEmpty()) {
			reply.addProperty("code", "0");
			reply.addProperty("msg", "missing user or question");
			return Reply.json(reply);
		}
		Set<String> questions = done.computeIfAbsent(call.param("userID"), k -> new HashSet<>());
		questions.add(call.param("questionID"));
		reply.addProperty("code", "1");
		reply.addProperty("msg", "saved");
		reply.addProperty("retNum", String.valueOf(questions.size()));
		return Reply.json(reply);
	}
}
