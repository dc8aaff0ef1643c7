/*
 * Resets the exam tables so that they hold one known paper, for use by other tests. storePaper
 * loads the configuration, initialises the database and empties the listed tables. It then builds
 * a JSON payload with three questions, no options and three paper links, and encrypts it with the
 * configured AES key. The encrypted payload goes to ExamDataParser as a reply with code "1",
 * parsed under centre 301. The question and link helpers build the rows, and every link ties its
 * question to paper 401, part 501, at the given sequence.
 */
package com.obdera.chinaacc.phone.exam;

import android.content.Context;

import com.obdera.chinaacc.phone.exam.request.ExamDataParser;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One paper (401, view 4401, centre 301) as the paper-questions interface sends it, stored through
 * ExamDataParser: 7001 single choice B (2 points), 7002 multiple choice ABD (3 points, 1 per right
 * letter), 7004 short answer (4 points).
 */
public class PaperFixture {

	/**
	 * Centre id the paper is parsed under; tests also pass it to ExamDbWriter.savePaper and set it
	 * as the centre on PaperActivity's intent.
	 */
	public static final String CENTER = "301";

	public static void storePaper(Context context) throws Exception {
		// The configuration must be loaded before AES_KEY is read near the end of this method.
		ConfigManager.getInstance().load(context, "@site7.example.properties");
		DbHelper.init(context);
		// the database stays open from one test class to the next
		for (String table : new String[] { "qz_center", "qz_paper", "qz_paper_part", "qz_question",
				"qz_question_option", "qz_paper_question", "qz_member_paper_score", "qz_member_paper_question",
				"qz_member_question_error", "qz_member_fav_ques", "qz_member_done_question", "QZ_PAPER_DONETIMES",
				"exam_record" }) {
			// Clears every row of each table, including per-member scores, answers, errors,
			// favourites and done counts, so each test sees only this paper whatever earlier
			// classes stored.
			DbHelper.getInstance().execSQL("delete from " + table);
		}
		JSONObject data = new JSONObject();
		data.put("questionInfoList", new JSONArray()
				.put(question("7001", 1, "B", "2", "0"))
				.put(question("7002", 2, "ABD", "3", "1"))
				.put(question("7004", 4, "Matching", "4", "0")));
		// The option list is left empty, so this payload stores no options.
		data.put("questionOptionList", new JSONArray());
		data.put("paperQuestionList", new JSONArray()
				.put(link("7001", "1")).put(link("7002", "2")).put(link("7004", "3")));
		JSONObject reply = new JSONObject();
		reply.put("code", "1");
		// The reply has the server's shape: code "1", with the whole data object as AES-encrypted
		// text under paramValue.
		reply.put("paramValue", AesUtil.encrypt(ConfigManager.getInstance().getValue("AES_KEY"), data.toString()));
		// A false return means the reply was not stored, so setup fails here rather than later on
		// missing rows.
		if (!ExamDataParser.parseQuestionData(reply.toString(), CENTER)) {
			throw new AssertionError("the paper did not parse");
		}
	}

	/**
	 * The type goes in twice, as the int quesTypeID and as the string quesViewType. Score and
	 * split score are strings: question("7002", 2, "ABD", "3", "1") gives 3 points, with 1 per
	 * right letter.
	 */
	private static JSONObject question(String id, int type, String answer, String score, String split) throws Exception {
		return new JSONObject().put("questionID", id).put("parentID", "0").put("quesTypeID", type)
				.put("quesViewType", String.valueOf(type)).put("content", "Question " + id).put("answer", answer)
				.put("analysis", "Why " + answer).put("limitMinute", "1").put("createTime", "2026-01-06")
				.put("score", score).put("splitScore", split).put("status", "1").put("creator", "admin")
				.put("modifyStatus", "0");
	}

	/**
	 * Every link has score and splitScore "0", so the points come only from the question rows;
	 * sequence orders the three questions 1, 2, 3 within part 501.
	 */
	private static JSONObject link(String id, String sequence) throws Exception {
		return new JSONObject().put("questionID", id).put("paperID", "401").put("partID", "501").put("parentID", "0")
				.put("limitMinute", "1").put("score", "0").put("sequence", sequence).put("createTime", "2026-01-06")
				.put("splitScore", "0").put("creator", "admin");
	}
}
