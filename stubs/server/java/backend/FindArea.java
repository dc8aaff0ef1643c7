package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend's stand-in, find tab: the feature grid (classroom getDynamicFunction), a shake's
 * prize (SHAKE_PHONE), the random question and its judged answer (GET_RANDOM_QUESTION,
 * SAVE_RANDOM_QUESTION), the top students (FIND_GOOD_STUDENT, SAVE_SCHOLARDISINFO), the people
 * nearby (GET_LOCATION, from the places GuardArea keeps for UPDATE_LOCATION; NEARBY_PERSON_GETUSER_INFO), a person's
 * study numbers (GET_HEAR_COURSE_LENGTH, GET_QUESTION_PORT) and their praise (getEndorseUser, updateEndorse). The
 * find banners are HomeArea's (type 2). Data: data/find.json.
 */
final class FindArea implements Area {
	private final Backend backend;
	private final Map<String, Integer> shakes = new HashMap<>();
	private final Map<String, JsonArray> praise = new HashMap<>();
	private static final DateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

	FindArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.url("http://manage.mobile.example/analysisApi/classroom/getDynamicFunction.shtm", this::functions);
		routes.url("http://manage.mobile.example/analysisApi/classroom/getEndorseUser.shtm", this::endorseList);
		routes.url("http://manage.mobile.example/analysisApi/classroom/updateEndorse.shtm", this::endorse);
		routes.key("SHAKE_PHONE", this::shake);
		routes.key("GET_RANDOM_QUESTION", this::question);
		routes.key("SAVE_RANDOM_QUESTION", this::answer);
		routes.key("FIND_GOOD_STUDENT", this::scholars);
		routes.key("SAVE_SCHOLARDISINFO", call -> Reply.json(AccountArea.code("1", "")));
		routes.key("GET_LOCATION", this::nearby);
		routes.key("NEARBY_PERSON_GETUSER_INFO", this::userInfo);
		routes.key("GET_HEAR_COURSE_LENGTH", call -> stats(call, "weekHearCourseLength", "userAllHearCourseLength"));
		routes.key("GET_QUESTION_PORT", call -> stats(call, "weekDoquestionCount", "userQuesCount", "avgDoQuestionAccuracy"));
	}

	private JsonObject find() {
		return backend.data("find.json").getAsJsonObject();
	}

	/** {code:1, dynamicFunctionMap:[{functionName, discribie, functionType, appsign, icon, url, onlineTime}]}. */
	private Reply functions(Call call) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("dynamicFunctionMap", find().getAsJsonArray("functions"));
		return Reply.json(reply);
	}

	/** {code:1, msg, shakeCode, value}: each user's shakes go through the prizes in turn, a question first. */
	private synchronized Reply shake(Call call) {
		if (call.param("uid").isEmpty()) {
			return Reply.json(numeric(0, "please log in"));
		}
		JsonArray prizes = find().getAsJsonArray("prizes");
		int n = shakes.merge(call.param("uid"), 1, Integer::sum) - 1;
		JsonObject prize = prizes.get(n % prizes.size()).getAsJsonObject();
		JsonObject reply = numeric(1, prize.get("msg").getAsString());
		reply.add("shakeCode", prize.get("shakeCode"));
		reply.add("value", prize.get("value"));
		return Reply.json(reply);
	}

	/** {code:1, questionOptionList:[{questionID, quesOption, quesValue}], questionInfo:{...}}: a question of one of the subjects asked. */
	private Reply question(Call call) {
		for (String subject : call.param("subjectIDs").split(",")) {
			for (JsonElement e : find().getAsJsonArray("questions")) {
				JsonObject q = e.getAsJsonObject();
				if (q.get("subjectID").getAsString().equals(subject.trim())) {
					JsonArray options = new JsonArray();
					for (JsonElement o : q.getAsJsonArray("options")) {
						JsonObject option = o.getAsJsonObject().deepCopy();
						option.addProperty("questionID", q.get("questionID").getAsInt());
						options.add(option);
					}
					JsonObject reply = numeric(1, "");
					reply.add("questionOptionList", options);
					reply.add("questionInfo", CourseArea.copy(q, "content", "quesViewType", "questionID", "quesType", "subjectID", "answer", "analysis"));
					return Reply.json(reply);
				}
			}
		}
		return Reply.json(numeric(0, "no question for these subjects"));
	}

	/** {code:1, gold, msg, isRight}: the answer judged against the question's. */
	private Reply answer(Call call) {
		for (JsonElement e : find().getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (q.get("questionID").getAsString().equals(call.param("questionID"))) {
				boolean right = q.get("answer").getAsString().equals(call.param("answer"));
				JsonObject reply = numeric(1, right ? "Right!" : "Wrong");
				reply.addProperty("gold", right ? 2 : 0);
				reply.addProperty("isRight", right ? 1 : 0);
				return Reply.json(reply);
			}
		}
		return Reply.json(numeric(0, "no such question"));
	}

	/** {code:"1", superScholarList:[...]}: the rows fromRow..toRow (from 1) of the subject's ranking. */
	private Reply scholars(Call call) {
		int from = number(call.param("fromRow"), 1);
		int to = number(call.param("toRow"), from + 9);
		JsonArray list = new JsonArray();
		int row = 0;
		for (JsonElement e : find().getAsJsonArray("scholars")) {
			JsonObject s = e.getAsJsonObject();
			if (call.param("eduSubjectID").isEmpty() || s.get("eduSubjectID").getAsString().equals(call.param("eduSubjectID"))) {
				row++;
				if (row >= from && row <= to) {
					JsonObject item = s.deepCopy();
					item.addProperty("rowNum", String.valueOf(row));
					list.add(item);
				}
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("superScholarList", list);
		return Reply.json(reply);
	}

	/** {code:"1", listLocation:[...]}: the other people, rows pagestart..pageend (from 1), each with its distance from the asker. */
	private Reply nearby(Call call) {
		Map<String, JsonObject> all = new LinkedHashMap<>();
		for (JsonElement e : find().getAsJsonArray("locations")) {
			all.put(e.getAsJsonObject().get("userid").getAsString(), e.getAsJsonObject());
		}
		for (Map.Entry<String, String> e : GuardArea.locations.entrySet()) {
			JsonObject user = backend.accounts.userById(e.getKey());
			if (user != null) {
				String[] latLon = e.getValue().split(",", -1);
				JsonObject place = new JsonObject();
				place.addProperty("userid", e.getKey());
				place.add("username", user.get("username"));
				place.add("fullname", user.get("fullname"));
				place.add("iconUrl", user.get("iconUrl"));
				place.addProperty("sex", "");
				place.addProperty("location", "");
				place.addProperty("latitude", latLon[0]);
				place.addProperty("longitude", latLon.length > 1 ? latLon[1] : "");
				place.addProperty("enable", "1");
				place.addProperty("createtime", "");
				all.put(e.getKey(), place);
			}
		}
		all.remove(call.param("uid"));
		int from = number(call.param("pagestart"), 1);
		int to = number(call.param("pageend"), from + 19);
		JsonArray list = new JsonArray();
		int row = 0;
		for (JsonObject place : all.values()) {
			row++;
			if (row >= from && row <= to) {
				JsonObject shown = place.deepCopy();
				shown.addProperty("location", metres(call.param("latitude"), call.param("longitude"), place));
				list.add(shown);
			}
		}
		if (list.size() == 0) {
			return Reply.json(AccountArea.code("0", "nobody nearby"));
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("listLocation", list);
		return Reply.json(reply);
	}

	/** The metres between the asker's place and the person's ("location", as the list shows it), "" when either is unknown. */
	private static String metres(String lat, String lon, JsonObject place) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(place.get("latitude").getAsDouble());
			double dLon = Math.toRadians(place.get("longitude").getAsDouble() - Double.parseDouble(lon));
			double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon);
			return String.valueOf(Math.round(6371000 * Math.acos(Math.min(1, cos))));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** {code:1, userInfo:{iconUrl, userName, sex, area, sign, province, eduSubjectNameList}}. */
	private Reply userInfo(Call call) {
		JsonObject user = backend.accounts.userById(call.param("userID"));
		if (user == null) {
			return Reply.json(numeric(0, "no such user"));
		}
		JsonObject info = new JsonObject();
		info.add("iconUrl", user.get("iconUrl"));
		info.add("userName", user.get("username"));
		info.addProperty("sex", "");
		info.addProperty("area", "");
		info.addProperty("sign", "");
		info.addProperty("province", "");
		info.add("eduSubjectNameList", new JsonArray());
		JsonObject reply = numeric(1, "");
		reply.add("userInfo", info);
		return Reply.json(reply);
	}

	/** {code:1, msg, the numbers named}: a person's study time (minutes) or practice (questions, accuracy) of data/find.json's stats; code 0 for none. */
	private Reply stats(Call call, String... names) {
		JsonObject person = find().getAsJsonObject("stats").getAsJsonObject(call.param("userID"));
		if (person == null) {
			return Reply.json(numeric(0, "no study record"));
		}
		JsonObject reply = CourseArea.copy(person, names);
		reply.addProperty("code", 1);
		reply.addProperty("msg", "");
		return Reply.json(reply);
	}

	/**
	 * {code:1, praiseList:[{username, actiontype, userID, praiseUserID, iconurl, updatetime}]}: the praise the user
	 * (userID, the receiver) got from praiseUserID (the sender) at updatetime (ISO 8601, as Gson reads a Date), from
	 * endTime ("yyyy-MM-dd HH:mm:ss") on.
	 */
	private synchronized Reply endorseList(Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement e : praise.getOrDefault(call.param("userID"), new JsonArray())) {
			try {
				if (!ISO.parse(e.getAsJsonObject().get("updatetime").getAsString())
						.before(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(call.param("endTime")))) {
					list.add(e);
				}
			} catch (ParseException unknownEnd) {
				list.add(e);
			}
		}
		JsonObject reply = numeric(1, "");
		reply.add("praiseList", list);
		return Reply.json(reply);
	}

	/** {code:1} the first time a user (userID) gives this kind of praise to another (praiseUser), {code:2} after. */
	private synchronized Reply endorse(Call call) {
		JsonArray list = praise.computeIfAbsent(call.param("praiseUser"), u -> new JsonArray());
		for (JsonElement e : list) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("praiseUserID").getAsString().equals(call.param("userID"))
					&& p.get("actiontype").getAsString().equals(call.param("actionType"))) {
				return Reply.json(numeric(2, "already sent"));
			}
		}
		JsonObject p = new JsonObject();
		p.addProperty("username", call.param("praiseUserName"));
		p.addProperty("actiontype", number(call.param("actionType"), 1));
		p.addProperty("userID", call.param("praiseUser"));
		p.addProperty("praiseUserID", call.param("userID"));
		p.addProperty("iconurl", call.param("iconUrl"));
		p.addProperty("updatetime", ISO.format(new Date()));
		list.add(p);
		return Reply.json(numeric(1, ""));
	}

	private static JsonObject numeric(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
