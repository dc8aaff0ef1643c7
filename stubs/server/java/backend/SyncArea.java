package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The study data the app uploads in the background: the batches of saved records
 * (saveBatchMessageB: paper scores "qz", handout study "cware", video study "cwareNew"), the
 * shared ("GongJian") video positions and the behaviour log (TRACKING_UPLOAD, kept by app key). Paper scores are kept by the exam
 * area (its pull answers with them); the rest is kept here, per user, for the run (with the study records that come one at a
 * time by the exam area's saveBatchMessage).
 */
public final class SyncArea implements Area {
	private final Backend backend;
	private final ExamArea exam;
	/** Per user: every record received, {type, guid, data}, as a JSON array in the system property KEPT + uid (seen by every class loader of the run). */
	private static final String KEPT = "backend.sync.";

	SyncArea(Backend backend, ExamArea exam) {
		this.backend = backend;
		this.exam = exam;
	}

	@Override
	public void register(Routes routes) {
		routes.url(backend.settings.getProperty("examapi", "") + "/mapi/classroom/versionm/record/saveBatchMessageB",
				this::saveBatch);
		routes.key("COURSE_SAVE_VIDEO_TIME_POSITION", call -> {
			keep(call.param("userID"), "videoPosition", "", call.param("videoJsonList"));
			return Reply.json(AccountArea.code("1", ""));
		});
		routes.key("TRACKING_UPLOAD", call -> {
			keep(call.param("appkey"), "tracking", "", "{\"records\":" + call.param("data") + "}");
			return Reply.json(AccountArea.code("1", ""));
		});
	}

	/**
	 * A batch of the app's saved records, guidList {"guidList":[{guid, paperScores | studyKcjyTime |
	 * studyVideoJson}]}, signed in with the access token (ltime): "-6" when that token is unknown or
	 * expired, else "1" (with finalList, the new ids of the paper scores, for "qz").
	 */
	private Reply saveBatch(Call call) {
		Accounts.Token token = backend.accounts.tokenByValue(call.param("ltime"));
		if (token == null || token.expires < System.currentTimeMillis()) {
			return Reply.json(AccountArea.code("-6", "token expired"));
		}
		String type = call.param("type");
		String uid = call.param("userID");
		JsonObject reply = AccountArea.code("1", "");
		JsonArray finalList = new JsonArray();
		for (JsonElement e : JsonParser.parseString(call.param("guidList")).getAsJsonObject().getAsJsonArray("guidList")) {
			JsonObject item = e.getAsJsonObject();
			String guid = item.get("guid").getAsString();
			if ("qz".equals(type)) {
				finalList.add(exam.keepScores(uid, item.get("paperScores").getAsString()));
			} else if ("cware".equals(type)) {
				keep(uid, type, guid, item.get("studyKcjyTime").getAsString());
			} else if ("cwareNew".equals(type)) {
				keep(uid, type, guid, item.get("studyVideoJson").getAsString());
			}
		}
		if ("qz".equals(type)) {
			reply.add("finalList", finalList);
		}
		return Reply.json(reply);
	}

	static synchronized void keep(String uid, String type, String guid, String data) {
		JsonObject record = new JsonObject();
		record.addProperty("type", type);
		record.addProperty("guid", guid);
		record.add("data", JsonParser.parseString(data.isEmpty() ? "{}" : data));
		JsonArray records = JsonParser.parseString(kept(uid)).getAsJsonArray();
		records.add(record);
		System.setProperty(KEPT + uid, records.toString());
	}

	/** The records kept for the user (a JSON array of {type, guid, data}). */
	public static synchronized String kept(String uid) {
		return System.getProperty(KEPT + uid, "[]");
	}
}
