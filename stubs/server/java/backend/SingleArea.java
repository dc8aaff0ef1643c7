package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The backend's stand-in, the home banner's own screens: the daily sign-in (SIGN_IN_INTERFACE, once a
 * day per user; SIGN_IN_MONTH_INTERFACE, the days of this month), the hot events and their read
 * counts (GET_HEATEVENTS_INFO, SAVE_HEATEVENTS_NUM) and the subjects of the news subscription
 * (NEWS_SUBCRIBE_INTERFACE). Data: data/single.json.
 */
final class SingleArea implements Area {
	private final Backend backend;
	private final Map<String, TreeSet<LocalDate>> signed = new HashMap<>();
	private final Map<String, Integer> reads = new HashMap<>();

	SingleArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("SIGN_IN_INTERFACE", this::signIn);
		routes.key("SIGN_IN_MONTH_INTERFACE", this::month);
		routes.key("GET_HEATEVENTS_INFO", this::events);
		routes.key("SAVE_HEATEVENTS_NUM", this::read);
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

	private static JsonObject number(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}
}
