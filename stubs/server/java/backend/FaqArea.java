package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's stand-in, Q&A: the user's questions with their answers (FAQ_COURSE_QUELIST_INTERFACE),
 * a board's or an exam question's Q&A (FAQ_GET_QUELIST_BYID_INTERFACE), the essence list
 * (FAQ_GET_ESSENTIAL), the exam question a Q&A is about (FAQ_GET_QUESTION_DETAIL, from data/exam.json),
 * the boards, categories and chapters to ask in, the free asks left, asking
 * (FAQ_SAVE_*: kept for the run, an empty question is refused), the picture and voice uploads
 * (kept for the run and served back) and the answer hours. Data: data/faq.json (categories,
 * chapters, and questions asked and answered before), the boards of data/majors.json.
 */
final class FaqArea implements Area {
	private static final String FILES = "http://127.0.0.1/faqfiles/";
	private final Backend backend;
	private final List<JsonObject> asked = new ArrayList<>();
	private final List<byte[]> files = new ArrayList<>();

	FaqArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("FAQ_COURSE_QUELIST_INTERFACE", this::myQuestions);
		routes.key("FAQ_GET_QUELIST_BYID_INTERFACE", this::questionsById);
		routes.key("FAQ_GET_ESSENTIAL", this::essential);
		routes.key("FAQ_GET_QUESTION_DETAIL", this::questionDetail);
		routes.key("FAQ_COURSE_SUBJECT_BOARD", this::boards);
		routes.key("FAQ_COURSE_CATEGORY_LIST_INTERFACE", this::categories);
		routes.key("FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE", this::chapters);
		routes.key("FAQ_FREE_CONUNT", call -> json("faqCnt", 3));
		routes.key("FAQ_IF_SUPPORT_VOICE_INTERFACE", this::supportVoice);
		routes.key("FAQ_GET_AUDITIME", this::answerHours);
		routes.key("FAQ_SAVE_FAQ_INTERFACE", this::save);
		routes.key("FAQ_SAVE_QUESTION_FAQ_INTERFACE", this::save);
		routes.key("FAQ_SAVE_FAQ_LECTURE_INTERFACE", this::save);
		routes.key("FAQ_PICTURE_URL_INTERFACE", this::pictureParams);
		routes.key("FAQ_VOICE_URL_INTERFACE", call -> json("result", store(call)));
		routes.url(FILES + "upload", this::upload);
		routes.url(FILES + "file", call -> {
			int n = Integer.parseInt(call.param("n"));
			return n < files.size() ? Reply.text(200, new String(files.get(n))) : Reply.text(404, "");
		});
	}

	/** Every question: those of data/faq.json and those asked in this run. */
	private List<JsonObject> all() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : backend.data("faq.json").getAsJsonObject().getAsJsonArray("questions")) {
			list.add(e.getAsJsonObject());
		}
		synchronized (asked) {
			list.addAll(asked);
		}
		return list;
	}

	/** One question row as the lists give it; isAnswer is 1 when a teacher has answered. */
	private static JsonObject row(JsonObject q) {
		JsonObject row = q.deepCopy();
		row.addProperty("isAnswer", q.has("answer") ? 1 : 0);
		return row;
	}

	/** {code:"1", myQueList:[...]}: the questions of the user (uid), newest first, count at most. */
	private Reply myQuestions(Call call) {
		JsonArray list = new JsonArray();
		List<JsonObject> all = all();
		for (int i = all.size() - 1; i >= 0 && list.size() < count(call); i--) {
			if (all.get(i).get("uid").getAsString().equals(call.param("uid"))) {
				// in the user's own list a question is known by its Q&A id (the app keys its rows and answers by it)
				JsonObject row = row(all.get(i));
				row.add("questionID", row.get("faqID"));
				list.add(row);
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("myQueList", list);
		return Reply.json(reply);
	}

	/**
	 * {code:"1", queList:[...]}: the Q&A of a course (siteCourseID), of one exam question when QNo is given.
	 * A question's detail asks by its category and its Q&A id: then the Q&A of that question's topic.
	 */
	private Reply questionsById(Call call) {
		JsonArray list = new JsonArray();
		String topic = null;
		for (JsonObject q : all()) {
			if (q.get("faqID").getAsString().equals(call.param("QNo"))) {
				topic = q.get("topicID").getAsString();
			}
		}
		for (JsonObject q : all()) {
			boolean course = q.get("siteCourseID").getAsString().equals(call.param("siteCourseID"))
					&& (call.param("QNo").isEmpty() || call.param("QNo").equals(q.get("QNo").getAsString()));
			boolean detail = q.get("categoryID").getAsString().equals(call.param("siteCourseID"))
					&& q.get("topicID").getAsString().equals(topic);
			if ((course || detail) && list.size() < count(call)) {
				list.add(row(q));
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("queList", list);
		return Reply.json(reply);
	}

	/** {code:"1", result:[...]}: the answered questions marked essential, from startIndex to endIndex (1-based). */
	private Reply essential(Call call) {
		JsonArray list = new JsonArray();
		int from = Math.max(1, parse(call.param("startIndex"), 1));
		int to = parse(call.param("endIndex"), Integer.MAX_VALUE);
		int n = 0;
		for (JsonObject q : all()) {
			if ("1".equals(q.get("essential").getAsString()) && q.has("answer") && ++n >= from && n <= to) {
				list.add(row(q));
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("result", list);
		return Reply.json(reply);
	}

	/**
	 * {code:"1", biQuestionContent:"", questionDetail:{...}, qzOptionList:[{questionID, quesOption, quesValue,
	 * sequence}]}: the exam question of data/exam.json (questionID), its options labelled A, B, ...; else code "0".
	 */
	private Reply questionDetail(Call call) {
		for (JsonElement e : backend.data("exam.json").getAsJsonObject().getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (q.get("questionID").getAsString().equals(call.param("questionID"))) {
				JsonArray options = new JsonArray();
				for (JsonElement o : q.getAsJsonArray("options")) {
					JsonObject option = new JsonObject();
					option.add("questionID", q.get("questionID"));
					option.add("quesOption", o.getAsJsonObject().get("quesValue"));
					option.add("quesValue", o.getAsJsonObject().get("quesOption"));
					option.addProperty("sequence", options.size() + 1);
					options.add(option);
				}
				JsonObject reply = AccountArea.code("1", "");
				reply.addProperty("biQuestionContent", "");
				reply.add("questionDetail", CourseArea.copy(q, "questionID", "content", "quesTypeID", "score", "answer",
						"analysis"));
				reply.add("qzOptionList", options);
				return Reply.json(reply);
			}
		}
		return Reply.json(AccountArea.code("0", "no such question"));
	}

	/** {result:[{boardID, boardName}]}: the boards of the subjects in data/majors.json. */
	private Reply boards(Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement m : backend.data("majors.json").getAsJsonArray()) {
			for (JsonElement s : m.getAsJsonObject().getAsJsonArray("subjects")) {
				JsonObject subject = s.getAsJsonObject();
				if (call.param("subjectID").isEmpty() || call.param("subjectID").equals(subject.get("eduSubjectID").getAsString())) {
					JsonObject board = CourseArea.copy(subject, "boardID");
					board.add("boardName", subject.get("mobileTitle"));
					list.add(board);
				}
			}
		}
		return json("result", list);
	}

	/** {myQueList:[{categoryID, boardID, listID, categoryName}]}: the categories of the board. */
	private Reply categories(Call call) {
		return json("myQueList", select("categories", "boardID", call.param("boardID")));
	}

	/** {code:"1", faqInfoList:[modes], chapterInfoList:[chapters]} of the category (categoryID). */
	private Reply chapters(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add("faqInfoList", select("modes", "categoryID", call.param("categoryID")));
		reply.add("chapterInfoList", select("chapters", "categoryID", call.param("categoryID")));
		return Reply.json(reply);
	}

	private Reply supportVoice(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		JsonObject value = new JsonObject();
		value.addProperty("isVoice", "1");
		reply.add("resultValue", value);
		return Reply.json(reply);
	}

	private Reply answerHours(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		JsonObject hours = new JsonObject();
		hours.addProperty("answerTime", "24");
		hours.addProperty("classType", "1");
		reply.add("answerHour", hours);
		return Reply.json(reply);
	}

	/**
	 * Asks a question for uid: {code:"1", faqID:{createTime, faqID, topicID}}; a follow-up
	 * (topicID given) joins that topic one floor up. No content and no title: {code:"0", msg}.
	 */
	private Reply save(Call call) {
		String content = call.param("content");
		if (content.trim().isEmpty() && call.param("title").trim().isEmpty()) {
			return Reply.json(AccountArea.code("0", "The question is empty"));
		}
		JsonObject q = new JsonObject();
		synchronized (asked) {
			int faqId = 9500 + asked.size();
			String topic = call.param("topicID").isEmpty() ? String.valueOf(faqId) : call.param("topicID");
			int floor = 1;
			for (JsonObject other : all()) {
				if (topic.equals(other.get("topicID").getAsString())) {
					floor++;
				}
			}
			q.addProperty("uid", call.param("uid"));
			q.addProperty("faqID", faqId);
			q.addProperty("topicID", topic);
			q.addProperty("boardID", call.param("boardID"));
			q.addProperty("boardName", "");
			q.addProperty("categoryID", call.param("categoryID"));
			q.addProperty("majorID", call.param("majorID"));
			q.addProperty("questionID", call.param("questionID").isEmpty() ? "0" : call.param("questionID"));
			q.addProperty("title", call.param("title"));
			q.addProperty("content", content);
			q.addProperty("createTime", call.param("time"));
			q.addProperty("essential", "0");
			q.addProperty("source", "1");
			q.addProperty("faqFlag", "0");
			q.addProperty("questionFlag", "0");
			q.addProperty("faqfloor", String.valueOf(floor));
			q.addProperty("siteCourseID", call.param("siteCourseID").isEmpty() ? call.param("boardID") : call.param("siteCourseID"));
			q.addProperty("QNo", call.param("QNo"));
			asked.add(q);
		}
		JsonObject id = CourseArea.copy(q, "createTime", "faqID", "topicID");
		JsonObject reply = AccountArea.code("1", "");
		reply.add("faqID", id);
		return Reply.json(reply);
	}

	/** {code:"1", picParam:{time, origin, securecode, fileServerUrl}}: where a picture goes. */
	private Reply pictureParams(Call call) {
		JsonObject param = new JsonObject();
		param.addProperty("time", call.param("time"));
		param.addProperty("origin", "faq");
		param.addProperty("securecode", Integer.toHexString(call.param("time").hashCode()));
		param.addProperty("fileServerUrl", FILES + "upload");
		JsonObject reply = AccountArea.code("1", "");
		reply.add("picParam", param);
		return Reply.json(reply);
	}

	/** A multipart picture upload: [{url}] of the kept file. */
	private Reply upload(Call call) {
		JsonArray reply = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("url", store(call));
		reply.add(item);
		return Reply.json(reply);
	}

	private String store(Call call) {
		synchronized (files) {
			files.add(call.body);
			return FILES + "file?n=" + (files.size() - 1);
		}
	}

	private JsonArray select(String list, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : backend.data("faq.json").getAsJsonObject().getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	private static int count(Call call) {
		return parse(call.param("count"), 20);
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Reply json(String name, Object value) {
		JsonObject reply = AccountArea.code("1", "");
		if (value instanceof JsonElement) {
			reply.add(name, (JsonElement) value);
		} else {
			reply.addProperty(name, (Number) value);
		}
		return Reply.json(reply);
	}
}
