package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's stand-in, the screens of the home banner and beside it: the daily sign-in
 * (SIGN_IN_INTERFACE, once a day per user; SIGN_IN_MONTH_INTERFACE, the days of this month), the hot
 * events and their read counts (GET_HEATEVENTS_INFO, SAVE_HEATEVENTS_NUM), the subjects of the news
 * subscription (NEWS_SUBCRIBE_INTERFACE), a news item's page (GET_SUBSCRI_CONTENT), the daily
 * practice (DAYTEST_*: a subject's question of a day, the answers kept per user and day, the
 * calendar of the days answered) and the customer-service chat's uploads (CHAT_UPLOAD_URL,
 * WEB_CHAT_AMR, WEB_CHAT_PIC: the file is kept and its address returned). Data: data/single.json.
 */
final class SingleArea implements Area {
	private final Backend backend;
	private final Map<String, TreeSet<LocalDate>> signed = new HashMap<>();
	private final Map<String, Integer> reads = new HashMap<>();
	/** The chat's uploaded files by name. */
	private final Map<String, byte[]> uploads = new HashMap<>();
	/** The daily practice answers: user, then "subject date", then {isRight, userAnswer}. */
	private final Map<String, Map<String, JsonObject>> answers = new HashMap<>();

	SingleArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("SIGN_IN_INTERFACE", this::signIn);
		routes.key("SIGN_IN_MONTH_INTERFACE", this::month);
		routes.key("GET_HEATEVENTS_INFO", this::events);
		routes.key("SAVE_HEATEVENTS_NUM", this::read);
		routes.key("DAYTEST_GETQUESTIONANDOPTIONS_INTERFACE4.0", this::dayQuestion);
		routes.key("DAYTEST_SAVEANSWER_INTERFACE", this::dayAnswer);
		routes.key("DAYTEST_GETCALENDARINFO_INTERFACE", this::dayCalendar);
		routes.url(backend.settings.getProperty("CHAT_UPLOAD_URL"), this::upload);
		routes.key("WEB_CHAT_AMR", this::upload);
		routes.key("WEB_CHAT_PIC", this::upload);
		routes.key("GET_SUBSCRI_CONTENT", call -> {
			JsonElement content = single().getAsJsonObject("newsContent").get(call.param("ID"));
			JsonArray list = new JsonArray();
			if (content != null) {
				JsonObject item = new JsonObject();
				item.add("content", content);
				list.add(item);
			}
			JsonObject reply = number(content == null ? 0 : 1, "");
			reply.add("contentList", list);
			return Reply.json(reply);
		});
		routes.key("NEWS_SUBCRIBE_INTERFACE", call -> {
			JsonObject reply = number(1, "");
			reply.add("sublectList", single().getAsJsonArray("newsSubjects"));
			return Reply.json(reply);
		});
	}

	private JsonObject single() {
		return backend.data("single.json").getAsJsonObject();
	}

	/** {code, msg, isSign, gold}: code 1 and isSign 0 the first time a day, code 0 and isSign 1 after. */
	private synchronized Reply signIn(Call call) {
		if (call.param("userID").isEmpty()) {
			return Reply.json(number(0, "please log in"));
		}
		boolean first = signed.computeIfAbsent(call.param("userID"), u -> new TreeSet<>()).add(LocalDate.now());
		JsonObject reply = number(first ? 1 : 0, first ? "Signed in, 5 gold" : "You have signed in today");
		reply.addProperty("isSign", first ? 0 : 1);
		reply.addProperty("gold", first ? 5 : 0);
		return Reply.json(reply);
	}

	/** {code:1, signedDateList:[{createTime}], topmsg, bottommsg, monthSignNumber}: this month's days. */
	private synchronized Reply month(Call call) {
		if (call.param("userID").isEmpty()) {
			return Reply.json(number(0, "please log in"));
		}
		JsonArray days = new JsonArray();
		LocalDate today = LocalDate.now();
		for (LocalDate day : signed.getOrDefault(call.param("userID"), new TreeSet<>())) {
			if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
				JsonObject item = new JsonObject();
				item.addProperty("createTime", day + " 08:00:00");
				days.add(item);
			}
		}
		JsonObject reply = number(1, "");
		reply.add("signedDateList", days);
		reply.addProperty("topmsg", "Signed in " + days.size() + " days this month");
		reply.addProperty("bottommsg", "Sign in every day for more gold");
		reply.addProperty("monthSignNumber", days.size());
		return Reply.json(reply);
	}

	/** {code:"1", activityInfo:[{actReadNum, actState, activityID, endTime, imageUrl, phoneLinkUrl, startTime, ActivityName}]}. */
	private synchronized Reply events(Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement e : single().getAsJsonArray("events")) {
			JsonObject event = e.getAsJsonObject().deepCopy();
			event.addProperty("actReadNum", event.get("actReadNum").getAsInt() + reads.getOrDefault(event.get("activityID").getAsString(), 0));
			list.add(event);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("activityInfo", list);
		return Reply.json(reply);
	}

	/** POST activityID: one more read of the event. */
	private synchronized Reply read(Call call) {
		reads.merge(call.param("activityID"), 1, Integer::sum);
		return Reply.json(number(1, ""));
	}

	/** The subject's question of the day: the practice questions of the subject in turn, one a day. */
	private JsonObject question(String subject, String date) {
		JsonArray all = new JsonArray();
		for (JsonElement e : single().getAsJsonArray("dayTest")) {
			if (e.getAsJsonObject().get("subjectID").getAsString().equals(subject)) {
				all.add(e);
			}
		}
		if (all.size() == 0) {
			return null;
		}
		return all.get(Math.floorMod(LocalDate.parse(date).getDayOfYear(), all.size())).getAsJsonObject();
	}

	/** {code:"1", practiceDate, done, questionOptionList, questionInfoList:[{..., userAnswer, pointList}]}. */
	private synchronized Reply dayQuestion(Call call) {
		String date = call.param("practiceDate");
		JsonObject q = question(call.param("eduSubjectID"), date);
		if (q == null) {
			return Reply.json(AccountArea.code("0", "no practice for this subject"));
		}
		JsonObject answer = answers.getOrDefault(call.param("userID"), new HashMap<>()).get(call.param("eduSubjectID") + " " + date);
		JsonObject info = CourseArea.copy(q, "content", "quesType", "questionID", "rightAnswer", "analysis", "pointList");
		info.addProperty("practiceID", call.param("eduSubjectID") + date.replace("-", ""));
		info.addProperty("totalCount", "1");
		info.addProperty("rightPercent", "50%");
		info.addProperty("parentID", "");
		info.addProperty("userAnswer", answer == null ? "" : answer.get("userAnswer").getAsString());
		JsonArray infos = new JsonArray();
		infos.add(info);
		JsonArray options = new JsonArray();
		int sequence = 0;
		for (JsonElement o : q.getAsJsonArray("options")) {
			JsonObject option = o.getAsJsonObject().deepCopy();
			option.add("questionID", q.get("questionID"));
			option.addProperty("sequence", ++sequence);
			options.add(option);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("practiceDate", date);
		reply.addProperty("done", answer != null);
		reply.add("questionOptionList", options);
		reply.add("questionInfoList", infos);
		return Reply.json(reply);
	}

	/** POST {userID, questionID, practiceDate, userAnswer, isRight}: {code:"1", gold} the first time, {code:"0"} after. */
	private synchronized Reply dayAnswer(Call call) {
		for (JsonElement e : single().getAsJsonArray("dayTest")) {
			JsonObject q = e.getAsJsonObject();
			if (q.get("questionID").getAsString().equals(call.param("questionID"))) {
				String key = q.get("subjectID").getAsString() + " " + call.param("practiceDate");
				Map<String, JsonObject> mine = answers.computeIfAbsent(call.param("userID"), u -> new HashMap<>());
				if (mine.containsKey(key)) {
					return Reply.json(AccountArea.code("0", "already answered"));
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("userAnswer", call.param("userAnswer"));
				answer.addProperty("isRight", call.param("isRight"));
				mine.put(key, answer);
				JsonObject reply = AccountArea.code("1", "");
				reply.addProperty("gold", "1".equals(call.param("isRight")) ? 2 : 1);
				return Reply.json(reply);
			}
		}
		return Reply.json(AccountArea.code("0", "no such question"));
	}

	/** {code:"1", calendarInfo:[{isRight, createTime, userID}]}: the user's answered days of the subject from startDate to endDate. */
	private synchronized Reply dayCalendar(Call call) {
		JsonArray days = new JsonArray();
		LocalDate from = LocalDate.parse(call.param("startDate")), to = LocalDate.parse(call.param("endDate"));
		for (Map.Entry<String, JsonObject> e : answers.getOrDefault(call.param("userID"), new HashMap<>()).entrySet()) {
			String[] subjectDate = e.getKey().split(" ");
			LocalDate day = LocalDate.parse(subjectDate[1]);
			if (subjectDate[0].equals(call.param("eduSubjectID")) && !day.isBefore(from) && !day.isAfter(to)) {
				JsonObject item = new JsonObject();
				item.add("isRight", e.getValue().get("isRight"));
				item.addProperty("createTime", subjectDate[1]);
				item.addProperty("userID", call.param("userID"));
				days.add(item);
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("calendarInfo", days);
		return Reply.json(reply);
	}

	/** A multipart upload (field file): {code:1, name, size, url} of the kept file. */
	private synchronized Reply upload(Call call) {
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"\r\n[^\r]*\r\n\r\n").matcher(body);
		if (!file.find()) {
			return Reply.json(number(0, "no file"));
		}
		int end = body.indexOf("\r\n--", file.end());
		byte[] data = body.substring(file.end(), end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
		String name = uploads.size() + 1 + "-" + file.group(1);
		uploads.put(name, data);
		JsonObject reply = number(1, "");
		reply.addProperty("name", name);
		reply.addProperty("size", data.length);
		reply.addProperty("url", "http://127.0.0.1/chatapi/chat/files/" + name);
		return Reply.json(reply);
	}

	private static JsonObject number(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}
}
