package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classes (courseware), their chapters and lessons, study tools, study info, play history and the
 * download permission of the course tab. Data: data/cwares.json (the classes of each subject, with
 * chapters and lessons), data/study.json (tools, exam dates), data/majors.json (majors) and each
 * user's "subjects" in data/users.json (what the user bought). History is kept while the server runs.
 */
final class CwareArea implements Area {
	private final Backend backend;
	/** Play history by uid, as the app saved it. */
	private final Map<String, List<JsonObject>> history = new HashMap<>();
	/** Users who asked to open downloads early. */
	private final List<String> downloadOpened = new ArrayList<>();

	CwareArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("COURSE_MOBILEMAJORJSON", this::majors);
		routes.key("COURSE_GETUSERWAREBYSUBJECTID", this::userCwares);
		routes.key("COURSE_GETCOURSEWARESBYCOURSE", this::freeCwares);
		routes.key("COURSE_GETCWAREPROGRESS", this::progress);
		routes.key("COURSE_MYVIDEO_INTERFACE", this::chapters);
		routes.key("COURSE_STUDY_TOOLS", this::tools);
		routes.key("COURSE_GETUSERSTUDYINFO", this::studyInfo);
		routes.key("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE", this::history);
		routes.key("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE", this::saveHistory);
		routes.key("COURSE_DOWNLOAD_URL", this::download);
		routes.key("OPEN_COURSE_DOWNLOAD_URL", this::openDownload);
	}

	/** {code, coursesMsg:[{courseEduID, courseEduName, subjectList:[{eduSubjectID, eduSubjectName, mobileTitle, courseID, boardID}]}]}. */
	private Reply majors(Call call) {
		JsonArray majors = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			JsonObject item = CourseArea.copy(major, "courseEduID", "courseEduName");
			JsonArray subjects = new JsonArray();
			for (JsonElement s : major.getAsJsonArray("subjects")) {
				subjects.add(CourseArea.copy(s.getAsJsonObject(), "eduSubjectID", "eduSubjectName", "mobileTitle", "courseID", "boardID"));
			}
			item.add("subjectList", subjects);
			majors.add(item);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("coursesMsg", majors);
		return Reply.json(reply);
	}

	/** The classes of a bought subject: {code, uid, edusubjectID, cwList:[...], videoList:[{cwid, thisProgress}]}. */
	private Reply userCwares(Call call) {
		Accounts.Session session = backend.accounts.session(call.param("sid"));
		if (session == null) {
			return Reply.json(AccountArea.code("-8", "not signed in"));
		}
		String subjectId = call.param("eduSubjectID");
		if (!bought(session.uid, subjectId)) {
			return Reply.json(AccountArea.code("0", "subject not bought"));
		}
		JsonArray progress = new JsonArray();
		for (JsonObject cware : cwares(subjectId)) {
			JsonObject item = new JsonObject();
			item.add("cwid", cware.get("cwID"));
			item.add("thisProgress", cware.get("thisProgress"));
			progress.add(item);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("uid", session.uid);
		reply.addProperty("edusubjectID", subjectId);
		reply.add("cwList", classList(subjectId));
		reply.add("videoList", progress);
		return Reply.json(reply);
	}

	/** The classes of a subject for trial: {code, paramValue: encoded {courseID, cwList}}. */
	private Reply freeCwares(Call call) {
		JsonObject value = new JsonObject();
		value.addProperty("courseID", call.param("courseID"));
		value.add("cwList", classList(call.param("courseID")));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("paramValue", Codec.encodeRequestData(backend.settings, value.toString()));
		return Reply.json(reply);
	}

	/** {code, learnProgressMap:{cwid, thisProgress}}. */
	private Reply progress(Call call) {
		JsonObject cware = cware(call.param("cwID"));
		if (cware == null) {
			return Reply.json(AccountArea.code("0", "no such class"));
		}
		JsonObject map = new JsonObject();
		map.add("cwid", cware.get("cwID"));
		map.addProperty("thisProgress", cware.get("thisProgress").getAsString());
		JsonObject reply = AccountArea.code("1", "");
		reply.add("learnProgressMap", map);
		return Reply.json(reply);
	}

	/**
	 * The chapters and lessons of a class: {code, ret: encoded {chapterlist, courseware, updateTime}}.
	 * getType 2 asks as a buyer; a lesson that is not free carries its media addresses only for a
	 * user (username) who bought the class's subject.
	 */
	private Reply chapters(Call call) {
		JsonObject cware = cware(call.param("cwID"));
		if (cware == null) {
			return Reply.json(AccountArea.code("0", "no such class"));
		}
		JsonObject user = call.param("username").isEmpty() ? null : backend.accounts.user(call.param("username"));
		boolean buyer = "2".equals(call.param("getType")) && user != null
				&& bought(user.get("uid").getAsString(), subjectOf(cware));
		JsonArray chapters = new JsonArray();
		JsonArray lessons = new JsonArray();
		for (JsonElement c : cware.getAsJsonArray("chapters")) {
			JsonObject chapter = c.getAsJsonObject();
			chapters.add(CourseArea.copy(chapter, "chapterid", "chaptertname", "order", "outchapterID"));
			for (JsonElement l : chapter.getAsJsonArray("lessons")) {
				JsonObject lesson = l.getAsJsonObject().deepCopy();
				lesson.add("chapterid", chapter.get("chapterid"));
				String media = buyer || "1".equals(lesson.get("demotype").getAsString())
						? cware.get("cwareUrl").getAsString() + lesson.get("pointid").getAsString() : "";
				lesson.addProperty("videourl", media.isEmpty() ? "" : media + "/video.mp4");
				lesson.addProperty("videoHDurl", media.isEmpty() ? "" : media + "/video_hd.mp4");
				lesson.addProperty("videozipurl", media.isEmpty() ? "" : media + "/video.zip");
				lesson.addProperty("videoHDzipurl", media.isEmpty() ? "" : media + "/video_hd.zip");
				lesson.addProperty("audiourl", media.isEmpty() ? "" : media + "/audio.mp3");
				lesson.addProperty("audiozipurl", media.isEmpty() ? "" : media + "/audio.zip");
				lessons.add(lesson);
			}
		}
		JsonObject ret = new JsonObject();
		ret.add("chapterlist", chapters);
		ret.add("courseware", lessons);
		ret.add("updateTime", cware.get("updateTime"));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("ret", Codec.encodeRequestData(backend.settings, ret.toString()));
		return Reply.json(reply);
	}

	/** {code, toolList:[{name, columnType, type, isDisplay, iconUrl, order, url, displayMsg, packageName, descri}]}. */
	private Reply tools(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add("toolList", backend.data("study.json").getAsJsonObject().get("tools"));
		return Reply.json(reply);
	}

	/**
	 * {code, leftDaysOfSubjectExam, userWeekQuesCount, userStudyTimeLastWeek, userStudyTimeTotal,
	 * score, userStudyResultRemark}: days to the subject's exam and the user's saved play time in it.
	 */
	private Reply studyInfo(Call call) {
		String subjectId = call.param("subjectID");
		JsonObject dates = backend.data("study.json").getAsJsonObject().getAsJsonObject("examDates");
		long days = dates.has(subjectId) ? Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(dates.get(subjectId).getAsString()))) : 0;
		long total = 0;
		for (JsonObject record : records(call.param("userID"))) {
			if (subjectId.equals(record.has("eduSubjectID") ? record.get("eduSubjectID").getAsString() : "")) {
				total += record.get("nextBeginTime").getAsLong();
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("leftDaysOfSubjectExam", String.valueOf(days));
		reply.addProperty("userWeekQuesCount", "0");
		reply.addProperty("userStudyTimeLastWeek", String.valueOf(total / 60));
		reply.addProperty("userStudyTimeTotal", String.valueOf(total / 60));
		reply.addProperty("score", 0);
		reply.addProperty("userStudyResultRemark", "");
		return Reply.json(reply);
	}

	/** {code, history:[{uid, cwareid, videoid, nextBeginTime, updateTime, cwid, eduSubjectID}]}. */
	private Reply history(Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject record : records(call.param("userID"))) {
			if (call.param("eduSubjectID").isEmpty() || call.param("eduSubjectID").equals(record.get("eduSubjectID").getAsString())) {
				list.add(record);
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("history", list);
		return Reply.json(reply);
	}

	/** Keeps the posted history (a JSON array or {history:[...]}) under each record's uid. */
	private Reply saveHistory(Call call) {
		JsonElement posted = JsonParser.parseString(call.param("history").isEmpty() ? "[]" : call.param("history"));
		JsonArray records = posted.isJsonObject() ? posted.getAsJsonObject().getAsJsonArray("history") : posted.getAsJsonArray();
		synchronized (history) {
			for (JsonElement e : records) {
				JsonObject record = e.getAsJsonObject().deepCopy();
				if (!record.has("nextBeginTime") && record.has("nextBegineTime")) {
					record.add("nextBeginTime", record.get("nextBegineTime"));
				}
				if (!record.has("eduSubjectID")) {
					JsonObject cware = cwareById(record.get("cwareid").getAsString());
					record.addProperty("eduSubjectID", cware == null ? "" : subjectOf(cware));
					record.add("cwid", cware == null ? null : cware.get("cwID"));
				}
				List<JsonObject> list = history.computeIfAbsent(record.get("uid").getAsString(), k -> new ArrayList<>());
				list.removeIf(r -> r.get("videoid").equals(record.get("videoid")) && r.get("cwareid").equals(record.get("cwareid")));
				list.add(record);
			}
		}
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code, downLoad, distanceDay}: 1 when the class may be downloaded, else the days to wait. */
	private Reply download(Call call) {
		JsonObject cware = cware(call.param("cwID"));
		boolean open = cware != null && "Y".equals(cware.get("downLoad").getAsString())
				&& bought(call.param("userID"), subjectOf(cware));
		int wait = backend.data("study.json").getAsJsonObject().get("downloadWaitDays").getAsInt();
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("downLoad", open && (wait == 0 || downloadOpened.contains(call.param("userID"))) ? 1 : 0);
		reply.addProperty("distanceDay", open ? wait : -1);
		return Reply.json(reply);
	}

	/** {code, msg}: opens downloads early for the user. */
	private Reply openDownload(Call call) {
		if (backend.accounts.userById(call.param("userID")) == null) {
			return Reply.json(AccountArea.code("0", "no such user"));
		}
		synchronized (downloadOpened) {
			if (!downloadOpened.contains(call.param("userID"))) {
				downloadOpened.add(call.param("userID"));
			}
		}
		return Reply.json(AccountArea.code("1", "Downloads are open."));
	}

	private boolean bought(String uid, String subjectId) {
		JsonObject user = uid == null || uid.isEmpty() ? null : backend.accounts.userById(uid);
		return user != null && user.getAsJsonArray("subjects").contains(new com.google.gson.JsonPrimitive(subjectId));
	}

	private List<JsonObject> cwares(String subjectId) {
		List<JsonObject> list = new ArrayList<>();
		JsonObject all = backend.data("cwares.json").getAsJsonObject();
		if (all.has(subjectId)) {
			for (JsonElement e : all.getAsJsonArray(subjectId)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The class list items, without chapters. */
	private JsonArray classList(String subjectId) {
		JsonArray list = new JsonArray();
		for (JsonObject cware : cwares(subjectId)) {
			JsonObject item = cware.deepCopy();
			item.remove("chapters");
			item.remove("thisProgress");
			list.add(item);
		}
		return list;
	}

	private JsonObject cware(String cwId) {
		for (String subjectId : backend.data("cwares.json").getAsJsonObject().keySet()) {
			for (JsonObject cware : cwares(subjectId)) {
				if (cware.get("cwID").getAsString().equals(cwId)) {
					return cware;
				}
			}
		}
		return null;
	}

	private JsonObject cwareById(String cwareId) {
		for (String subjectId : backend.data("cwares.json").getAsJsonObject().keySet()) {
			for (JsonObject cware : cwares(subjectId)) {
				if (cware.get("cwareID").getAsString().equals(cwareId)) {
					return cware;
				}
			}
		}
		return null;
	}

	private String subjectOf(JsonObject cware) {
		for (String subjectId : backend.data("cwares.json").getAsJsonObject().keySet()) {
			if (cwares(subjectId).contains(cware)) {
				return subjectId;
			}
		}
		return "";
	}

	private List<JsonObject> records(String uid) {
		synchronized (history) {
			return new ArrayList<>(history.getOrDefault(uid, new ArrayList<>()));
		}
	}
}
