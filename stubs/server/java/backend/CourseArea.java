package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend's stand-in, majors, subjects and courses: the exams to follow (MY_EXAM) and the user's courses
 * (COURSE_GETUSERCOURSELIST). Data: data/majors.json, and each user's "subjects" in data/users.json.
 */
final class CourseArea implements Area {
	private final Backend backend;

	CourseArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("MY_EXAM", this::myExam);
		routes.key("COURSE_GETUSERCOURSELIST", this::userCourses);
	}

	/**
	 * {coursesMsg:[{courseEduID, courseEduName, majorSeqence, subjectList:[...]}],
	 * selectSubjectList:[{eduSubjectID}]}: every major with its subjects, and the subjects of the
	 * user who signed in with the caller's token (none before sign-in).
	 */
	private Reply myExam(Call call) {
		JsonArray majors = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			JsonObject item = copy(major, "courseEduID", "courseEduName", "majorSeqence");
			JsonArray subjects = new JsonArray();
			for (JsonElement s : major.getAsJsonArray("subjects")) {
				subjects.add(copy(s.getAsJsonObject(), "courseID", "eduSubjectID", "eduSubjectName", "mobileTitle", "boardID",
						"subjectSeqence"));
			}
			item.add("subjectList", subjects);
			majors.add(item);
		}
		JsonArray selected = new JsonArray();
		Accounts.Token token = backend.accounts.tokenByValue(call.param("token"));
		if (token != null && token.uid != null) {
			for (JsonElement id : backend.accounts.userById(token.uid).getAsJsonArray("subjects")) {
				JsonObject item = new JsonObject();
				item.add("eduSubjectID", id);
				selected.add(item);
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("coursesMsg", majors);
		reply.add("selectSubjectList", selected);
		return Reply.json(reply);
	}

	/**
	 * {code:"1", uid, subectCourseRelation:[{eduSubjectID, courseID}], myCourseInfo:[{eduSubjectID,
	 * eduSubjectName, courseEduID, boardID, dispOrder}]}: the subjects of the session's user.
	 */
	private Reply userCourses(Call call) {
		Accounts.Session session = backend.accounts.session(call.param("sid"));
		if (session == null) {
			return Reply.json(AccountArea.code("0", "not signed in"));
		}
		JsonArray relations = new JsonArray();
		JsonArray courses = new JsonArray();
		for (JsonElement id : backend.accounts.userById(session.uid).getAsJsonArray("subjects")) {
			for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
				JsonObject major = e.getAsJsonObject();
				for (JsonElement s : major.getAsJsonArray("subjects")) {
					JsonObject subject = s.getAsJsonObject();
					if (subject.get("eduSubjectID").equals(id)) {
						relations.add(copy(subject, "eduSubjectID", "courseID"));
						JsonObject course = copy(subject, "eduSubjectID", "eduSubjectName", "boardID");
						course.add("courseEduID", major.get("courseEduID"));
						course.addProperty("dispOrder", String.valueOf(courses.size() + 1));
						courses.add(course);
					}
				}
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("uid", session.uid);
		reply.add("subectCourseRelation", relations);
		reply.add("myCourseInfo", courses);
		return Reply.json(reply);
	}

	static JsonObject copy(JsonObject from, String... fields) {
		JsonObject to = new JsonObject();
		for (String field : fields) {
			to.add(field, from.get(field));
		}
		return to;
	}
}
