package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's stand-in, chapter homework (the task exam that a unit's "作业" button opens): a
 * chapter's homework questions (TASK_EXAM, by smallListID, the chapter's part id, and innerCwareID,
 * the class) and the answers a user hands in (saveHomeWorkQues.shtm, by chapterID: graded against
 * the homework's right answers and kept for the run). Both are signed:
 * pkey=MD5(smallListID+innerCwareID, or userID+chapterID, +platformSource+version+time+PERSONAL_KEY3).
 * Data: data/task.json.
 */
final class TaskArea implements Area {
	private final Backend backend;
	/** Per user and chapter: the answers last handed in, with their score. */
	private final Map<String, JsonObject> handedIn = new HashMap<>();

	TaskArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("TASK_EXAM", this::questions);
		routes.url(backend.settings.getProperty("examapi", "") + "/mobile/gjgx/chapter/homework/saveHomeWorkQues.shtm", this::save);
	}

	/** {code, paramValue}: RequestCodec data of {questionList:[..., quesOption:[{questionID, quesOption, sequence, quesValue}]]}; none for a chapter without homework. */
	private Reply questions(Call call) {
		if (!signed(call, call.param("smallListID") + call.param("innerCwareID"))) {
			return Reply.json(AccountArea.code("0", "bad signature"));
		}
		JsonArray list = new JsonArray();
		JsonObject homework = homework("partID", call.param("smallListID"), call.param("innerCwareID"));
		if (homework != null) {
			for (JsonElement e : homework.getAsJsonArray("questions")) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				JsonArray options = new JsonArray();
				int sequence = 0;
				for (JsonElement o : item.remove("options").getAsJsonArray()) {
					JsonObject option = o.getAsJsonObject().deepCopy();
					option.add("questionID", item.get("questionID"));
					option.addProperty("sequence", String.valueOf(++sequence));
					options.add(option);
				}
				item.add("quesOption", options);
				list.add(item);
			}
		}
		JsonObject data = new JsonObject();
		data.add("questionList", list);
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("paramValue", Codec.encodeRequestData(backend.settings, data.toString()));
		return Reply.json(reply);
	}

	/** quesInfos {"answers":[{questionID, userAnswer, ...}]}: graded and kept; {code:1, score}, or code 0 for an unknown chapter. */
	private synchronized Reply save(Call call) {
		if (!signed(call, call.param("userID") + call.param("chapterID"))) {
			return Reply.json(AccountArea.code("0", "bad signature"));
		}
		JsonObject homework = homework("chapterID", call.param("chapterID"), null);
		if (homework == null) {
			return Reply.json(AccountArea.code("0", "no such homework"));
		}
		JsonArray answers = JsonParser.parseString(call.param("quesInfos")).getAsJsonObject().getAsJsonArray("answers");
		float score = 0;
		for (JsonElement a : answers) {
			for (JsonElement q : homework.getAsJsonArray("questions")) {
				JsonObject question = q.getAsJsonObject();
				if (question.get("questionID").getAsString().equals(a.getAsJsonObject().get("questionID").getAsString())
						&& question.get("rightAnswer").getAsString().equals(a.getAsJsonObject().get("userAnswer").getAsString())) {
					score += question.get("score").getAsFloat();
				}
			}
		}
		JsonObject kept = new JsonObject();
		kept.add("answers", answers);
		kept.addProperty("spendTime", call.param("spendTime"));
		kept.addProperty("score", score);
		handedIn.put(call.param("userID") + "/" + call.param("chapterID"), kept);
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("score", score);
		return Reply.json(reply);
	}

	/** The homework whose field is value (and, when cware is given, of that class). */
	private JsonObject homework(String field, String value, String cware) {
		for (JsonElement e : backend.data("task.json").getAsJsonObject().getAsJsonArray("homework")) {
			JsonObject homework = e.getAsJsonObject();
			if (homework.get(field).getAsString().equals(value) && (cware == null || homework.get("cwareID").getAsString().equals(cware))) {
				return homework;
			}
		}
		return null;
	}

	private boolean signed(Call call, String ids) {
		return Codec.md5(ids + call.param("platformSource") + call.param("version") + call.param("time")
				+ backend.settings.getProperty("PERSONAL_KEY3")).equalsIgnoreCase(call.param("pkey"));
	}
}
