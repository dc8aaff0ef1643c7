package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The question bank and the user's practice: exam centres, papers, parts and questions, question
 * detail, the user's paper scores (upload through saveBatchMessage, pull, details), submit counts,
 * error and favourite questions (save, list, remove), self-set practice and point tests.
 * Data: data/exam.json. What users send is kept in memory, per user, for the run.
 */
final class ExamArea implements Area {
	private final Backend backend;
	/** Per user: paper scores, error questions (questionID to the error), favourites, submit counts. */
	private final Map<String, List<JsonObject>> scores = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> errors = new HashMap<>();
	private final Map<String, Map<String, String>> favourites = new HashMap<>();
	private final Map<String, Integer> submits = new HashMap<>();
	private final List<JsonObject> pointResults = new ArrayList<>();
	private int nextId = 90001;

	ExamArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("EXAM_QZ_CENTER_INTERFACE", this::centers);
		routes.key("EXAM_QZ_PAPER_INTERFACE", this::papers);
		routes.key("EXAM_QZ_PAPERPART_INTERFACE", call -> parts(call, "paperPartsList"));
		routes.key("EXAM_GET_PAPER_PARTS", call -> parts(call, "paperPartList"));
		routes.key("EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE", this::paperQuestions);
		routes.key("EXAM_QZ_GET_QUESTION_DETAIL", this::questionDetail);
		routes.key("EXAM_GET_USER_PAPER_SCORE", this::userScores);
		routes.key("EXAM_GET_USER_PAPER_QUESTION_INFO", this::scoreInfo);
		routes.key("EXAM_GET_USER_PAPER_QUESTION_INFOS", this::scoreAnswers);
		routes.key("EXAM_QZ_SYNPAPERSCOREBATCH_INTERFACE", this::pullScores);
		routes.url(backend.settings.getProperty("examapi", "") + "/mapi/classroom/versionm/record/saveBatchMessage",
				this::saveBatch);
		routes.key("USER_PAPER_SUBMITCNT", this::submitCount);
		routes.key("EXAM_QZ_SAVE_ERROR_QUESTIONS", this::saveErrors);
		routes.key("EXAM_QZ_SAVE_FAV_QUESTIONS", call -> saveFavourite(call.param("userID"), call.param("questionID"),
				call.param("siteCourseID")));
		routes.key("EXAM_SAVE_BATCH_FAVQUESTIONS", this::saveFavourites);
		routes.key("EXAM_QZ_DELETE_FAV_QUESTIONS", call -> {
			favourites(call.param("userID")).remove(call.param("questionID"));
			return ok();
		});
		routes.key("EXAM_REMOVE_MY_FAVORITES", call -> remove(call, true));
		routes.key("EXAM_REMOVE_ERROR_QUESTIONS", call -> remove(call, false));
		routes.key("EXAM_QZ_GET_MY_ERROR_QUESTIONS", call -> myList(call, false));
		routes.key("EXAM_QZ_GET_MY_FAVORITE", call -> myList(call, true));
		routes.key("EXAM_NEW_GET_MY_ERROR_QUESTIONS", call -> myList(call, false));
		routes.key("EXAM_NEW_GET_MY_FAVORITE", call -> myList(call, true));
		routes.key("EXAM_GET_QUESTION_BY_EDUSUBJECTID", this::myQuestions);
		routes.key("EXAM_GET_SELF_QUES", this::selfQuestions);
		routes.key("EXAM_SAVE_SELF_QUES", this::saveSelf);
		routes.url(backend.settings.getProperty("examapi", "") + "/mapi/classroom/versionm/record/getQuestionByPointTestID",
				this::pointTestQuestions);
		routes.url(backend.settings.getProperty("examapi", "") + "/mapi/classroom/versionm/cware/getPointTestStartTime",
				this::pointTestTimes);
		routes.key("EXAM_SAVE_POINTTEXT_QZ_RESULT", this::savePointTest);
		routes.url(backend.settings.getProperty("examapi", "") + "/mapi/classroom/versionm/record/savePointTestQzResult",
				this::savePointTest);
	}

	// ---- the bank ----

	/** {centerList:[...]}: the centres of the subject asked (eduSubjectID). */
	private Reply centers(Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject c : rows("centers")) {
			if (c.get("eduSubjectID").getAsString().equals(call.param("eduSubjectID"))) {
				list.add(CourseArea.copy(c, "centerID", "centerName", "CenterYear", "siteCourseID", "siteCwID", "openStatus",
						"centerType", "createTime", "provideUser", "excSiteCourseID", "creator", "centerParam", "description",
						"sequence"));
			}
		}
		return reply("centerList", list);
	}

	/** {centerPaperList:[...]}: the papers of the centre asked (centerID). */
	private Reply papers(Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject p : rows("papers")) {
			if (p.get("centerID").getAsString().equals(call.param("centerID"))) {
				JsonObject item = p.deepCopy();
				item.remove("centerID");
				list.add(item);
			}
		}
		return reply("centerPaperList", list);
	}

	/** The parts of one paper (paperID), or of every paper of a centre (centerID). */
	private Reply parts(Call call, String key) {
		JsonArray list = new JsonArray();
		for (JsonObject part : rows("parts")) {
			JsonObject paper = find("papers", "paperID", part.get("paperID").getAsString());
			if (part.get("paperID").getAsString().equals(call.param("paperID"))
					|| paper.get("centerID").getAsString().equals(call.param("centerID"))) {
				list.add(part);
			}
		}
		return reply(key, list);
	}

	/**
	 * {code, paramValue}: paramValue is RequestCodec data holding questionInfoList, questionOptionList
	 * and paperQuestionList of the paper asked (paperViewID).
	 */
	private Reply paperQuestions(Call call) {
		JsonObject paper = find("papers", "paperViewID", call.param("paperViewID"));
		if (paper == null) {
			return Reply.json(AccountArea.code("0", "no such paper"));
		}
		JsonArray infos = new JsonArray();
		JsonArray options = new JsonArray();
		JsonArray links = new JsonArray();
		for (JsonObject q : rows("questions")) {
			if (!q.get("paperID").equals(paper.get("paperID"))) {
				continue;
			}
			infos.add(CourseArea.copy(q, "questionID", "parentID", "quesTypeID", "quesViewType", "content", "answer",
					"analysis", "limitMinute", "createTime", "score", "splitScore", "status", "creator", "modifyStatus"));
			options.addAll(options(q));
			JsonObject link = CourseArea.copy(q, "questionID", "paperID", "partID", "parentID", "limitMinute", "score",
					"sequence", "createTime", "splitScore", "creator");
			links.add(link);
		}
		JsonObject data = new JsonObject();
		data.add("questionInfoList", infos);
		data.add("questionOptionList", options);
		data.add("paperQuestionList", links);
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("paramValue", Codec.encodeRequestData(backend.settings, data.toString()));
		return Reply.json(reply);
	}

	/** {code, questionDetail:{questionID, content, quesTypeID, parentID, quesViewType, score, answer, analysis, ...}}. */
	private Reply questionDetail(Call call) {
		JsonObject q = find("questions", "questionID", call.param("questionID"));
		if (q == null) {
			return Reply.json(AccountArea.code("0", "no such question"));
		}
		JsonObject detail = CourseArea.copy(q, "questionID", "content", "quesTypeID", "parentID", "quesViewType", "score",
				"answer", "analysis");
		detail.addProperty("correctRate", "0");
		detail.addProperty("viewTypeName", q.get("pointName").getAsString());
		detail.addProperty("questionIDCnt", "1");
		JsonObject reply = AccountArea.code("1", "");
		reply.add("questionDetail", detail);
		return Reply.json(reply);
	}

	// ---- the user's paper scores ----

	/**
	 * saveBatchMessage, type "qz": paperScores {"paperScores":[{paperScoreID, paperViewID, siteCourseID,
	 * autoScore, paperScore, spendTime, centerID, createTime, userID, answers:[{questionID, userAnswer,
	 * userScore}]}]} is kept under new ids; the reply pairs each new id with the sender's
	 * (finalList:[{code, result:[{paperNewScoreID, paperOldScoreID}]}]). A study record (type "cware",
	 * studyKcjyTime, or "cwareNew", studyVideoJson) is kept with the sync area's records.
	 */
	private Reply saveBatch(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		if ("cware".equals(call.param("type")) || "cwareNew".equals(call.param("type"))) {
			SyncArea.keep(call.param("userID"), call.param("type"), call.param("guid"),
					call.param("cware".equals(call.param("type")) ? "studyKcjyTime" : "studyVideoJson"));
		}
		if (!"qz".equals(call.param("type"))) {
			return Reply.json(reply);
		}
		JsonObject entry = keepScores(call.param("userID"), call.param("paperScores"));
		JsonArray finalList = new JsonArray();
		finalList.add(entry);
		reply.add("finalList", finalList);
		return Reply.json(reply);
	}

	/** Keeps the user's paperScores (the JSON the app sends) under new ids: {code:1, result:[{paperNewScoreID, paperOldScoreID}]}. */
	JsonObject keepScores(String uid, String paperScores) {
		JsonArray result = new JsonArray();
		for (JsonElement e : JsonParser.parseString(paperScores).getAsJsonObject().getAsJsonArray("paperScores")) {
			JsonObject score = e.getAsJsonObject().deepCopy();
			String oldId = score.get("paperScoreID").getAsString();
			synchronized (this) {
				score.addProperty("paperScoreID", String.valueOf(nextId++));
				scores.computeIfAbsent(uid, u -> new ArrayList<>()).add(score);
				submits.merge(uid + "/" + score.get("paperViewID").getAsString(), 1, Integer::sum);
			}
			JsonObject pair = new JsonObject();
			pair.addProperty("paperNewScoreID", score.get("paperScoreID").getAsString());
			pair.addProperty("paperOldScoreID", oldId);
			result.add(pair);
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("code", 1);
		entry.add("result", result);
		return entry;
	}

	/** {code, paperScores:[...]}: the user's scores whose ids are not in paperScoreIDs (the ones already held). */
	private Reply pullScores(Call call) {
		List<String> held = List.of(call.param("paperScoreIDs").split(","));
		JsonArray list = new JsonArray();
		for (JsonObject score : scores(call.param("userID"))) {
			if (!held.contains(score.get("paperScoreID").getAsString())) {
				list.add(CourseArea.copy(score, "paperScoreID", "paperViewID", "siteCourseID", "autoScore", "paperScore",
						"spendTime", "centerID", "createTime", "answers"));
			}
		}
		return reply("paperScores", list);
	}

	/** {recordList:[{centerName, createTime, quesRecordID, paperViewID, paperName, siteCourseID, paperID}]}, rows fromRow..toRow (from 1). */
	private Reply userScores(Call call) {
		JsonArray list = new JsonArray();
		List<JsonObject> mine = scores(call.param("userID"));
		int from = Math.max(1, number(call.param("fromRow"), 1));
		int to = number(call.param("toRow"), mine.size());
		int row = 0;
		for (JsonObject score : mine) {
			JsonObject paper = find("papers", "paperViewID", score.get("paperViewID").getAsString());
			JsonObject center = paper == null ? null : find("centers", "centerID", paper.get("centerID").getAsString());
			if (center == null || !center.get("eduSubjectID").getAsString().equals(call.param("eduSubjectID"))) {
				continue;
			}
			row++;
			if (row < from || row > to) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.add("centerName", center.get("centerName"));
			item.add("createTime", score.get("createTime"));
			item.add("quesRecordID", score.get("paperScoreID"));
			item.add("paperViewID", score.get("paperViewID"));
			item.add("paperName", paper.get("paperName"));
			item.add("siteCourseID", score.get("siteCourseID"));
			item.add("paperID", paper.get("paperID"));
			list.add(item);
		}
		return reply("recordList", list);
	}

	/** {code, quesAnswerNum, totalScore, totalTime, quesTotalNum, paperScoreID, quesRightNum} of one score. */
	private Reply scoreInfo(Call call) {
		JsonObject score = score(call.param("paperScoreID"));
		if (score == null) {
			return Reply.json(AccountArea.code("0", "no such record"));
		}
		JsonObject paper = find("papers", "paperViewID", score.get("paperViewID").getAsString());
		int right = 0;
		JsonArray answers = score.getAsJsonArray("answers");
		for (JsonElement a : answers) {
			if (number(a.getAsJsonObject().get("userScore").getAsString(), 0) > 0) {
				right++;
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("quesAnswerNum", answers.size());
		reply.add("totalScore", score.get("autoScore"));
		reply.add("totalTime", score.get("spendTime"));
		reply.add("quesTotalNum", paper == null ? score.get("paperScore") : paper.get("quesNum"));
		reply.add("paperScoreID", score.get("paperScoreID"));
		reply.addProperty("quesRightNum", right);
		return Reply.json(reply);
	}

	/** {code, quesList:[{questionID, userAnswer, userScore, result}]}: the answers of one score (1 right, 0 wrong). */
	private Reply scoreAnswers(Call call) {
		JsonObject score = score(call.param("paperScoreID"));
		JsonArray list = new JsonArray();
		if (score != null) {
			for (JsonElement e : score.getAsJsonArray("answers")) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				a.addProperty("result", number(a.get("userScore").getAsString(), 0) > 0 ? 1 : 0);
				list.add(a);
			}
		}
		return reply("quesList", list);
	}

	/** {code, submitTimes}: how many times the user sent a score of the paper (paperViewID). */
	private synchronized Reply submitCount(Call call) {
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("submitTimes", submits.getOrDefault(call.param("userID") + "/" + call.param("paperViewID"), 0));
		return Reply.json(reply);
	}

	// ---- error and favourite questions ----

	/** errorQuestions {"errors":[{siteCourseID, questionID, recordID, userAnswer}]}: each becomes (or counts again as) an error. */
	private synchronized Reply saveErrors(Call call) {
		Map<String, JsonObject> mine = errors(call.param("userID"));
		for (JsonElement e : JsonParser.parseString(call.param("errorQuestions")).getAsJsonObject().getAsJsonArray("errors")) {
			JsonObject error = e.getAsJsonObject();
			String id = error.get("questionID").getAsString();
			JsonObject held = mine.computeIfAbsent(id, k -> new JsonObject());
			held.addProperty("userAnswer", error.get("userAnswer").getAsString());
			held.addProperty("errorTimes", (held.has("errorTimes") ? held.get("errorTimes").getAsInt() : 0) + 1);
			held.addProperty("lastTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		}
		return ok();
	}

	private synchronized Reply saveFavourite(String uid, String questionId, String siteCourseId) {
		favourites(uid).put(questionId, siteCourseId);
		return ok();
	}

	/** question [{"siteCourseID":…, "ques":"[{\"questionID\":…}]"}] (JsonBuilder.buildQuestionPayload). */
	private Reply saveFavourites(Call call) {
		for (JsonElement e : JsonParser.parseString(call.param("question")).getAsJsonArray()) {
			JsonObject course = e.getAsJsonObject();
			JsonElement ques = course.get("ques");
			JsonArray list = ques.isJsonArray() ? ques.getAsJsonArray() : JsonParser.parseString(ques.getAsString()).getAsJsonArray();
			for (JsonElement q : list) {
				saveFavourite(call.param("userID"), q.getAsJsonObject().get("questionID").getAsString(),
						course.get("siteCourseID").getAsString());
			}
		}
		return ok();
	}

	/** questionIDS [{"siteCourseID":…, "questionIDs":"11,12"}]: removes those questions. */
	private synchronized Reply remove(Call call, boolean favourite) {
		for (JsonElement e : JsonParser.parseString(call.param("questionIDS")).getAsJsonArray()) {
			for (String id : e.getAsJsonObject().get("questionIDs").getAsString().split(",")) {
				(favourite ? favourites(call.param("userID")) : errors(call.param("userID"))).remove(id.trim());
			}
		}
		return ok();
	}

	/**
	 * Without a course (siteCourseID empty) and subject: the courses that hold some (errorSiteCourses
	 * or favInfoList [{siteCourseID, siteCourseName}]). Otherwise, for the course (siteCourseID) or
	 * subject (eduSubjectID): totalErrorQuesCnt|totalFavQuesCnt, relatedPointCnt and
	 * pointErrors|pointFavs [{pointErrorQuesCnt|pointFavQuesCnt, pointID, pointName, PointYear,
	 * rowNum, siteCourseID}].
	 */
	private synchronized Reply myList(Call call, boolean favourite) {
		List<JsonObject> questions = held(call.param("userID"), favourite);
		String course = call.param("siteCourseID");
		String subject = call.param("eduSubjectID");
		JsonObject reply = AccountArea.code("1", "");
		if (course.isEmpty() && subject.isEmpty()) {
			JsonArray courses = new JsonArray();
			for (JsonObject c : rows("courses")) {
				if (questions.stream().anyMatch(q -> q.get("siteCourseID").equals(c.get("siteCourseID")))) {
					courses.add(CourseArea.copy(c, "siteCourseID", "siteCourseName"));
				}
			}
			reply.add(favourite ? "favInfoList" : "errorSiteCourses", courses);
			return Reply.json(reply);
		}
		Map<String, JsonObject> points = new LinkedHashMap<>();
		int total = 0;
		for (JsonObject q : questions) {
			if (!course.isEmpty() ? !q.get("siteCourseID").getAsString().equals(course) : !subject.equals(subjectOf(q))) {
				continue;
			}
			total++;
			String countKey = favourite ? "pointFavQuesCnt" : "pointErrorQuesCnt";
			JsonObject point = points.computeIfAbsent(q.get("pointID").getAsString(), id -> {
				JsonObject p = new JsonObject();
				p.addProperty(countKey, 0);
				p.add("pointID", q.get("pointID"));
				p.add("pointName", q.get("pointName"));
				p.addProperty("PointYear", "2026");
				p.addProperty("rowNum", String.valueOf(points.size() + 1));
				p.add("siteCourseID", q.get("siteCourseID"));
				return p;
			});
			point.addProperty(countKey, point.get(countKey).getAsInt() + 1);
		}
		JsonArray list = new JsonArray();
		points.values().forEach(list::add);
		reply.addProperty(favourite ? "totalFavQuesCnt" : "totalErrorQuesCnt", String.valueOf(total));
		reply.addProperty("relatedPointCnt", String.valueOf(points.size()));
		reply.add(favourite ? "pointFavs" : "pointErrors", list);
		return Reply.json(reply);
	}

	/**
	 * {questionsList:[{content, quesType, questionID, errorTimes, rightAnswer, lastTime, analysis, currStatus,
	 * parentID, parentContent, score, splitScore, quesViewType, siteCourseID, optionList:[...]}]}: the user's
	 * favourites (type 1) or errors (type 2) of a subject (eduSubjectID), course (siteCourseID) or point
	 * (pointID), rows fromRow..toRow (from 1; toRow 0 for all).
	 */
	private synchronized Reply myQuestions(Call call) {
		boolean favourite = "1".equals(call.param("type"));
		JsonArray list = new JsonArray();
		int from = Math.max(1, number(call.param("fromRow"), 1));
		int to = number(call.param("toRow"), 0);
		int row = 0;
		for (JsonObject q : held(call.param("userID"), favourite)) {
			if (!call.param("pointID").isEmpty() ? !q.get("pointID").getAsString().equals(call.param("pointID"))
					: !call.param("siteCourseID").isEmpty() ? !q.get("siteCourseID").getAsString().equals(call.param("siteCourseID"))
					: !call.param("eduSubjectID").equals(subjectOf(q))) {
				continue;
			}
			row++;
			if (row < from || (to > 0 && row > to)) {
				continue;
			}
			JsonObject item = question(q);
			JsonObject error = errors(call.param("userID")).get(q.get("questionID").getAsString());
			item.addProperty("errorTimes", error == null ? "0" : error.get("errorTimes").getAsString());
			item.addProperty("lastTime", error == null ? "" : error.get("lastTime").getAsString());
			item.addProperty("currStatus", "0");
			item.addProperty("parentContent", "");
			list.add(item);
		}
		return reply("questionsList", list);
	}

	// ---- self-set practice and point tests ----

	/** {code, paramValue}: RequestCodec data of {questionList:[...]}, up to questionNum questions of the points (pointIDs). */
	private Reply selfQuestions(Call call) {
		List<String> points = List.of(call.param("pointIDs").split(","));
		int max = number(call.param("questionNum"), Integer.MAX_VALUE);
		JsonArray list = new JsonArray();
		for (JsonObject q : rows("questions")) {
			if (points.contains(q.get("pointID").getAsString()) && list.size() < max) {
				JsonObject item = question(q);
				item.add("quesOption", item.remove("optionList"));
				list.add(item);
			}
		}
		JsonObject data = new JsonObject();
		data.add("questionList", list);
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("paramValue", Codec.encodeRequestData(backend.settings, data.toString()));
		return Reply.json(reply);
	}

	/** quesAnswer {"quesAnswers":[...]}: kept; the reply's helpPaperID names the practice. */
	private synchronized Reply saveSelf(Call call) {
		JsonParser.parseString(call.param("quesAnswer")).getAsJsonObject().getAsJsonArray("quesAnswers");
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("helpPaperID", String.valueOf(nextId++));
		return Reply.json(reply);
	}

	/** {code, pointTestTimeList:[{pointName, testID, pointOpenType, pointTestStartTime, backTime}]}: the point tests of the lesson (cwareID, videoID). */
	private Reply pointTestTimes(Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject test : rows("pointTests")) {
			if (test.get("cwareID").getAsString().equals(call.param("cwareID")) && test.get("videoID").getAsString().equals(call.param("videoID"))) {
				list.add(CourseArea.copy(test, "pointName", "testID", "pointOpenType", "pointTestStartTime", "backTime"));
			}
		}
		return reply("pointTestTimeList", list);
	}

	/**
	 * {code, questionsList:[{..., answerTotal, answerRightTotal, optionList}]}: the questions of the point test (testID), with
	 * how often the results kept answered each and how often rightly (null while none did).
	 */
	private synchronized Reply pointTestQuestions(Call call) {
		JsonObject test = find("pointTests", "testID", call.param("testID"));
		JsonArray list = new JsonArray();
		if (test != null) {
			for (JsonElement id : test.getAsJsonArray("questionIDs")) {
				JsonObject q = find("questions", "questionID", id.getAsString());
				JsonObject item = question(q);
				int total = 0;
				int right = 0;
				for (JsonObject result : pointResults) {
					for (JsonElement e : result.getAsJsonArray("questions")) {
						JsonObject answer = e.getAsJsonObject();
						if (answer.get("questionID").getAsString().equals(id.getAsString())) {
							total++;
							right += answer.get("userAnswer").getAsString().equals(q.get("answer").getAsString()) ? 1 : 0;
						}
					}
				}
				item.add("answerTotal", total == 0 ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(total)));
				item.add("answerRightTotal", total == 0 ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(right)));
				list.add(item);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("questionsList", list);
		return Reply.json(reply);
	}

	/** questionsInfo {"questions":[...]}: kept with the test (testID). */
	private synchronized Reply savePointTest(Call call) {
		JsonObject result = new JsonObject();
		result.addProperty("testID", call.param("testID"));
		result.add("questions", JsonParser.parseString(call.param("questionsInfo")).getAsJsonObject().get("questions"));
		pointResults.add(result);
		return ok();
	}

	// ---- helpers ----

	/** One question as the lists send it (quesType, rightAnswer, optionList). */
	private JsonObject question(JsonObject q) {
		JsonObject item = CourseArea.copy(q, "questionID", "parentID", "quesViewType", "content", "analysis", "score",
				"splitScore", "siteCourseID");
		item.add("quesType", q.get("quesTypeID"));
		item.add("rightAnswer", q.get("answer"));
		item.add("optionList", options(q));
		return item;
	}

	private JsonArray options(JsonObject q) {
		JsonArray list = new JsonArray();
		int sequence = 0;
		for (JsonElement e : q.getAsJsonArray("options")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.add("questionID", q.get("questionID"));
			o.addProperty("sequence", String.valueOf(++sequence));
			list.add(o);
		}
		return list;
	}

	/** The bank's questions that the user holds as favourites or errors. */
	private List<JsonObject> held(String uid, boolean favourite) {
		List<JsonObject> list = new ArrayList<>();
		for (String id : (favourite ? favourites(uid).keySet() : errors(uid).keySet())) {
			JsonObject q = find("questions", "questionID", id);
			if (q != null) {
				list.add(q);
			}
		}
		return list;
	}

	private String subjectOf(JsonObject question) {
		JsonObject course = find("courses", "siteCourseID", question.get("siteCourseID").getAsString());
		return course == null ? "" : course.get("eduSubjectID").getAsString();
	}

	private synchronized List<JsonObject> scores(String uid) {
		return new ArrayList<>(scores.getOrDefault(uid, new ArrayList<>()));
	}

	private synchronized JsonObject score(String id) {
		for (List<JsonObject> list : scores.values()) {
			for (JsonObject score : list) {
				if (score.get("paperScoreID").getAsString().equals(id)) {
					return score;
				}
			}
		}
		return null;
	}

	private Map<String, JsonObject> errors(String uid) {
		return errors.computeIfAbsent(uid, u -> new LinkedHashMap<>());
	}

	private Map<String, String> favourites(String uid) {
		return favourites.computeIfAbsent(uid, u -> new LinkedHashMap<>());
	}

	private List<JsonObject> rows(String name) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : backend.data("exam.json").getAsJsonObject().getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject find(String table, String field, String value) {
		for (JsonObject row : rows(table)) {
			if (row.get(field).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static int number(String text, int otherwise) {
		try {
			return (int) Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Reply reply(String key, JsonArray list) {
		JsonObject reply = AccountArea.code("1", "");
		reply.add(key, list);
		return Reply.json(reply);
	}

	private static Reply ok() {
		return Reply.json(AccountArea.code("1", ""));
	}
}
