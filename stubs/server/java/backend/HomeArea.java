package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend's stand-in, home tab: banners (COURSE_INFORMATION_INTERFACE), the exam countdown with
 * headlines and activities (GET_COUNTDOWNMESSAGE_INFO, Get_CountDown_INTERFACE), the bottom block
 * (GET_HEADROOT_MESSAGE), a subject's column content (GET_SUBSCRIBE_INFO), news
 * categories and the news page (GET_SCREENLIST_INFO, GET_INFORLIST_INTERFACE), the areas
 * (GET_CITYLIST_INTERFACE, GET_AREAINFO), the teachers' majors and page (GET_TEACH_EDU_LIST,
 * STAR_TEACHER) and the review experience page. Data: data/home.json and data/majors.json.
 */
final class HomeArea implements Area {
	private final Backend backend;

	HomeArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("COURSE_INFORMATION_INTERFACE", this::banners);
		routes.key("GET_COUNTDOWNMESSAGE_INFO", this::countdown);
		routes.key("Get_CountDown_INTERFACE", this::countdown);
		routes.key("GET_HEADROOT_MESSAGE", this::headRoot);
		routes.key("GET_SUBSCRIBE_INFO", this::subscribe);
		routes.key("GET_SCREENLIST_INFO", this::screens);
		routes.key("GET_INFORLIST_INTERFACE", this::newsPage);
		routes.key("GET_CITYLIST_INTERFACE", this::cities);
		routes.key("GET_AREAINFO", this::areas);
		routes.key("GET_TEACH_EDU_LIST", this::teacherMajors);
		routes.key("STAR_TEACHER", call -> page("Teachers", "Our best teachers of major " + call.param("majorID") + "."));
		routes.url(backend.settings.getProperty("courseapi") + "/mobilewap/wap/version40/message/getReview.shtm",
				call -> page("Review experience", "How students of major " + call.param("courseEduID") + " prepared."));
	}

	private JsonObject home() {
		return backend.data("home.json").getAsJsonObject();
	}

	/** {code:1, resulturl:[{imgurl, linkurl, imgname, categoryID}]}: the banners of the type asked (3 home, as CourseApi asks; 2 find; home when none). */
	private Reply banners(Call call) {
		String type = call.param("type").isEmpty() ? "3" : call.param("type");
		JsonArray list = new JsonArray();
		for (JsonElement e : home().getAsJsonArray("banners")) {
			if (type.equals(e.getAsJsonObject().get("categoryID").getAsString())) {
				list.add(e);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("resulturl", list);
		return Reply.json(reply);
	}

	/**
	 * {code:"1", countDownLink, majorMessage:{countDownInfo:{distanceTime, examStatus, examName,
	 * countDownMsg}, topLineList:[{id, filepath, title, classname, uptime, row}], activityList:[...]}}
	 * for the major asked; {code:"0"} for a major that has no exam.
	 */
	private Reply countdown(Call call) {
		JsonObject exam = home().getAsJsonObject("countdown").getAsJsonObject(call.param("majorID"));
		if (exam == null) {
			return Reply.json(AccountArea.code("0", "no exam for this major"));
		}
		JsonArray topLines = new JsonArray();
		for (JsonElement e : home().getAsJsonArray("news")) {
			JsonObject news = e.getAsJsonObject();
			if (news.get("majorID").getAsString().equals(call.param("majorID"))) {
				JsonObject line = CourseArea.copy(news, "id", "filepath", "title", "classname", "uptime");
				line.addProperty("row", topLines.size() + 1);
				topLines.add(line);
			}
		}
		JsonObject message = new JsonObject();
		message.add("countDownInfo", CourseArea.copy(exam, "distanceTime", "examStatus", "examName", "countDownMsg"));
		message.add("topLineList", topLines);
		message.add("activityList", home().getAsJsonArray("activities"));
		JsonObject reply = AccountArea.code("1", "");
		reply.add("countDownLink", exam.get("countDownLink"));
		reply.add("majorMessage", message);
		return Reply.json(reply);
	}

	/** {code:"1", headRootMessageList:[{openStatus, icon, discribie, functionName, url}]}. */
	private Reply headRoot(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add("headRootMessageList", home().getAsJsonArray("headRoot"));
		return Reply.json(reply);
	}

	/**
	 * {code:"1", interestedCourseList, headReviewExpList, essentialList} of the subject asked
	 * (eduSubjectID); {code:"0"} for a subject with no content.
	 */
	private Reply subscribe(Call call) {
		JsonObject subject = home().getAsJsonObject("subjects").getAsJsonObject(call.param("eduSubjectID"));
		if (subject == null) {
			return Reply.json(AccountArea.code("0", "no content for this subject"));
		}
		JsonObject reply = AccountArea.code("1", "");
		for (String key : subject.keySet()) {
			reply.add(key, subject.get(key));
		}
		return Reply.json(reply);
	}

	/** {code:"1", screenList:[{id, classname}]}: the news categories. */
	private Reply screens(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add("screenList", home().getAsJsonArray("screens"));
		return Reply.json(reply);
	}

	/** The news page: the news of the major (courseEduID), category (siftId, all when empty) and area (the whole country's news too). */
	private Reply newsPage(Call call) {
		StringBuilder items = new StringBuilder();
		for (JsonElement e : home().getAsJsonArray("news")) {
			JsonObject news = e.getAsJsonObject();
			String area = news.get("area").getAsString();
			if (news.get("majorID").getAsString().equals(call.param("courseEduID"))
					&& (call.param("siftId").isEmpty() || news.get("siftId").getAsString().equals(call.param("siftId")))
					&& ("全国".equals(area) || area.equals(call.param("area")))) {
				items.append("<li><a href=\"").append(news.get("filepath").getAsString()).append("\">")
						.append(news.get("title").getAsString()).append("</a></li>");
			}
		}
		return page("News", "<ul>" + items + "</ul>");
	}

	/** {code:"1", areaList:[{simplePin, fullPin, areaName, provinceID, provinceName, parentAreaID, areaID}]}. */
	private Reply cities(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add("areaList", home().getAsJsonArray("cities"));
		return Reply.json(reply);
	}

	/** {code:"1", provinceList:[{provinceID, provinceName}], areaList:[{areaID, parentAreaID, provinceID, areaName}]}. */
	private Reply areas(Call call) {
		JsonArray provinces = new JsonArray();
		JsonArray areas = new JsonArray();
		for (JsonElement e : home().getAsJsonArray("cities")) {
			JsonObject city = e.getAsJsonObject();
			JsonObject province = CourseArea.copy(city, "provinceID", "provinceName");
			if (!provinces.contains(province)) {
				provinces.add(province);
			}
			if (!city.get("areaName").getAsString().isEmpty()) {
				areas.add(CourseArea.copy(city, "areaID", "parentAreaID", "provinceID", "areaName"));
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("provinceList", provinces);
		reply.add("areaList", areas);
		return Reply.json(reply);
	}

	/** {code:"1", coursesMsg:[{courseEduID, courseEduName}]}: the majors whose teachers the app lists. */
	private Reply teacherMajors(Call call) {
		JsonArray majors = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			majors.add(CourseArea.copy(e.getAsJsonObject(), "courseEduID", "courseEduName"));
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("coursesMsg", majors);
		return Reply.json(reply);
	}

	private static Reply page(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
		return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
