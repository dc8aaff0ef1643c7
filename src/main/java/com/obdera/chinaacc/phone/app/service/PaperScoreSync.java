/*
 * Moves exam paper scores between the local qz_ tables and the exam server in both directions.
 * uploadUnsyncedPapers reads an unsynced, recent score row and its answers, builds a paperScores
 * JSON document and hands it to UploadManager as a "qz" record. markPaperSynced later writes the
 * row's synstatus, so the "synstatus is null" queries stop returning it. uploadOfflineErrors posts
 * the wrong answers of all unsynced recent papers. syncOnlinePaperScores downloads the user's
 * online score records and writes them, with per-question results and error entries, into the
 * local database. The query methods use QuestionInfo and ScoreSummary setters as plain slots for
 * unrelated columns, so readers and JSON builders must keep the same slot mapping.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.entity.ScoreSummary;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.request.JsonBuilder;
import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.cdel.datamanager.util.UuidGenerator;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.account.ConfigManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传做题历史
 */
public class PaperScoreSync  {

	private ExamApiParams examHelper;
	/**
	 * Used for the network check and to read the app's version name for the sync digest.
	 */
	private Context context;
	
	public PaperScoreSync(Context context){
		this.context=context;
		examHelper=new ExamApiParams(context);
	}
	
	/**
	 * 上传未同步作业列表
	 */
	public void uploadUnsyncedPapers(int queryID){
			// queryID is matched against the local _id of qz_member_paper_score. The list is empty
			// when that row is already synced, 7 or more days old, owned by another user or has no
			// matching qz_paper row.
			String userId=UserSession.getUid();
			// 未同步作业
			ArrayList<JSONObject> paperScoreJsons = new ArrayList<JSONObject>();
			ArrayList<ScoreSummary> answers = new ArrayList<ScoreSummary>();
			// 查询列表返回结果
			ArrayList<QuestionInfo> papers = queryUnsyncedPaperById(userId,queryID);
			// With nothing to upload, the server's copies are still pulled down at once.
			if (papers.isEmpty()) {
				LogUtil.info("SYNC", "没有做题数据");
				syncOnlinePaperScores();
			} else {
				for (QuestionInfo paper : papers) {
					String paperScoreId = paper.getQuestionKey();
					answers = queryQuestionAnswers(paperScoreId);
					// The slot holding sitecourseid must be a non-empty digit string, because
					// isNumeric alone would accept "". Skipped papers still end in an upload
					// record, whose paperScores array is empty when every paper was skipped.
					if (!TextUtils.isEmpty(paper.getQuestionType()) &&  isNumeric(paper.getQuestionType())) {
						JSONArray answersJson = buildAnswersJson(answers);
						JSONObject json = buildPaperScoreJson(paper, answersJson);
						paperScoreJsons.add(json);
					}
				}
				String paperScoresJson = buildPaperScoresJson(paperScoreJsons);
				// 上传记录
				UploadInfo uploadInfo = new UploadInfo();
				uploadInfo.setData(paperScoresJson);
				uploadInfo.setUid(UserSession.getUid());
				uploadInfo.setOnline("");
				uploadInfo.setType("qz");
				uploadInfo.setGuid(new UuidGenerator().generate());
				UploadManager.getInstance().saveRecord(uploadInfo);
			}
	}


	/**
	 * 上传錯題， 网络异常的情况
	 */
	public void uploadOfflineErrors(){
		// The method returns at once when there is no network or when no unsynced paper from the
		// last 7 days exists. Nothing is retried here.
		boolean networkEnabled = NetworkUtil.isNetworkAvailable(context);
		if (!networkEnabled) {
			return;
		}
		
		List<Map<String,String>> errors = new ArrayList<Map<String,String>>();
		// 未同步作业
		String userId = UserSession.getUid();
		ArrayList<QuestionInfo> papers = queryUnsyncedPapers(userId);
		if (papers.isEmpty()) {
			return;
		}
		
		ArrayList<ScoreSummary> answers = null;
		
		for (QuestionInfo paper : papers) {
			String paperScoreId = paper.getQuestionKey();
			answers = queryQuestionAnswers(paperScoreId);
			for (ScoreSummary answer : answers) {
				// Only answers whose stored result column is exactly "0" are sent. Other values,
				// including null, are left out.
				if ("0".equals(answer.getCorrect())) { // 错题
					Map<String,String> error = new HashMap<String,String>();
					error.put("questionID", answer.getScore());//questionID
					error.put("siteCourseID", answer.getRatio());//sitecourseid
					error.put("userAnswer", answer.getRank());//useranswer
					error.put("recordID", answer.getWrong());//paperviewid
					
					errors.add(error);
				}
			}
		}
		
		// If the papers have no wrong answers, the POST still goes out with this empty errors
		// list.
		String data = "{errors:[]}";
		if (errors.size() > 0) {
			data = "{errors:" + JsonBuilder.toJsonArray(errors)+"}";
		}
		
		final Map<String, String> params = examHelper.buildErrorQuestionsParams(data, "4");
		
		String url = ExamApiUrls.getSaveErrorUrl();
		

		StringRequest stringRequest =  new StringRequest(Request.Method.POST, url,
				new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
		        	JSONObject result=new JSONObject(response);
		        	// The reply is only logged. No local row changes either way.
		        	if ("1".equals(result.getString("code"))) {
		        		LogUtil.debug("UploadExam","离线错题提交成功");
		        	} else {
		        		LogUtil.debug("UploadExam","离线错题提交失败");
		        	}
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        }
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("UploadExam","离线错题提交失败,接口问题");
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		BaseApplication.getInstance().addRequest(stringRequest);
	}
	
	/**
	 * 查询未同步作业
	 * @param uid
	 * @return
	 */
	public ArrayList<QuestionInfo> queryUnsyncedPapers(String uid) {
		ArrayList<QuestionInfo> papers = new ArrayList<QuestionInfo>();
		
		QuestionInfo paper = null;
		StringBuffer sb = new StringBuffer();
		// The column order fixes the slot mapping below: paperviewid to title, sitecourseid to
		// type, totalscore to difficulty, paperscore to analysis, spendtime to subject, _id to
		// key, centerid to userAnswer and createtime to score.
		sb.append("select a.paperViewid,a.sitecourseid,a.totalscore,a.paperscore,");
		sb.append("a.spendtime,a._id,b.centerid,a.createtime ");
		sb.append("from qz_member_paper_score as a inner join qz_paper as b ");
		sb.append("on a.paperviewid = b.paperviewid ");
		sb.append("where a.synstatus is null and ");
		//最近7天
		sb.append("julianday(datetime('now','localtime'))-julianday(a.CreateTime)< 7 and ");
		sb.append("a.userid = ?");
		// uid is a bound argument. Rows without a matching qz_paper entry drop out through the
		// inner join.
		Cursor cursor = DbHelper.getDatabase().query(sb.toString(), new String[] { uid });
		while (cursor.moveToNext()) {
			paper = new QuestionInfo();
			paper.setQuestionTitle(cursor.getString(0));
			paper.setQuestionType(cursor.getString(1));
			paper.setDifficulty(cursor.getString(2));
			paper.setAnalysis(cursor.getString(3));
			paper.setSubject(cursor.getString(4));
			paper.setQuestionKey(cursor.getString(5));
			paper.setUserAnswer(cursor.getString(6));
			paper.setScore(cursor.getString(7));
			paper.setSource(uid);
			papers.add(paper);
		}
		cursor.close();
		return papers;
	}

	/**
	 * 根据id查询未同步作业
	 * @param uid
	 * @param paperId
	 * @return
	 */
	public ArrayList<QuestionInfo> queryUnsyncedPaperById(String uid, int paperId){
		ArrayList<QuestionInfo> papers = new ArrayList<QuestionInfo>();
		
		QuestionInfo paper = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select a.paperViewid,a.sitecourseid,a.totalscore,a.paperscore,");
		// Unlike queryUnsyncedPapers, this query has no _id column, so the indexes shift by one:
		// centerid is column 5 and createtime is column 6. The key slot is filled from paperId
		// instead.
		sb.append("a.spendtime,b.centerid,a.createtime ");
		sb.append("from qz_member_paper_score as a inner join qz_paper as b ");
		sb.append("on a.paperviewid = b.paperviewid ");
		sb.append("where a.synstatus is null and ");
		//最近7天
		sb.append("julianday(datetime('now','localtime'))-julianday(a.CreateTime)< 7 and ");
		// The int paperId is appended to the SQL text, while uid stays a bound argument.
		sb.append("a.userid = ? and a._id = " + paperId);
		Cursor cursor = DbHelper.getDatabase().query(sb.toString(), new String[] { uid });
		while (cursor.moveToNext()) {
			paper = new QuestionInfo();
			paper.setQuestionTitle(cursor.getString(0));
			paper.setQuestionType(cursor.getString(1));
			paper.setDifficulty(cursor.getString(2));
			paper.setAnalysis(cursor.getString(3));
			paper.setSubject(cursor.getString(4));
			paper.setUserAnswer(cursor.getString(5));
			paper.setScore(cursor.getString(6));
			paper.setSource(uid);
			paper.setQuestionKey(paperId + "");
			papers.add(paper);
		}
		cursor.close();
		return papers;
	}
	/**
	 * 查询作业信息
	 * @param paperScoreId
	 * @return
	 */
	public ArrayList<ScoreSummary> queryQuestionAnswers(String paperScoreId) {
		ArrayList<ScoreSummary> answers = new ArrayList<ScoreSummary>();
		
		ScoreSummary score = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select a.questionid,a.useranswer,");
		sb.append("a.userscore, a.result, ");
		sb.append("b.paperviewid, b.sitecourseid ");
		sb.append("from qz_member_paper_question as a inner join qz_member_paper_score as b ");
		// paperScoreId is appended to the SQL text unquoted and no arguments are bound. The join
		// to the score row adds that row's paperviewid and sitecourseid to each question.
		sb.append("on a.paperscoreid = b._id where a.paperscoreid = "+paperScoreId);
		Cursor cursor = DbHelper.getDatabase().query(sb.toString(), null);
		while (cursor.moveToNext()) {
			// Slot mapping: questionid to score, useranswer to rank, userscore to total, result to
			// correct, paperviewid to wrong and sitecourseid to ratio. buildAnswersJson and
			// uploadOfflineErrors read these same slots.
			score = new ScoreSummary();
			score.setScore(cursor.getString(0));
			score.setRank(cursor.getString(1));
			score.setTotal(cursor.getString(2));
			score.setCorrect(cursor.getString(3));
			score.setWrong(cursor.getString(4));
			score.setRatio(cursor.getString(5));
			answers.add(score);
		}
		cursor.close();
		return answers;
	}
	
	/**
	 * Writes the server's new score id into synstatus of the local row whose _id is oldScoreId. A
	 * non-null synstatus keeps that row out of both unsynced queries in this class.
	 */
	public static void markPaperSynced(String newScoreId, String oldScoreId){
		String sql = "update qz_member_paper_score set synstatus = ? where _id = ?";
		DbHelper.getDatabase().exec(sql, new Object[] { newScoreId, oldScoreId });
	}
	
	/**
	 * 创建作业json
	 * @param paper
	 * @param answersJson
	 * @return
	 */
	public static JSONObject buildPaperScoreJson(QuestionInfo paper, JSONArray answersJson) {
		// autoScore and lastScore both carry totalscore. If a put fails, the error is logged and
		// the partly filled object is still returned.
		JSONObject paperScore = new JSONObject();
		try {
			paperScore.put("paperScoreID", paper.getQuestionKey());  // paperscoreid
			paperScore.put("paperViewID", paper.getQuestionTitle());  // paperviewid
			paperScore.put("siteCourseID", paper.getQuestionType());  // sitecourseid
			paperScore.put("autoScore", paper.getDifficulty());
			paperScore.put("lastScore", paper.getDifficulty());
			paperScore.put("paperScore", paper.getAnalysis());
			paperScore.put("spendTime", paper.getSubject());
			paperScore.put("centerID", paper.getUserAnswer());  // centerid
			paperScore.put("createTime", paper.getScore());  //create time
			
			paperScore.put("userID", paper.getSource());  // user id
			paperScore.put("answers", answersJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paperScore;
	}
	
	/**
	 * 创建作业集合json
	 * @param papers
	 * @return
	 */
	public static String buildPaperScoresJson(ArrayList<JSONObject> papers) {
		// Wraps the papers as {"paperScores":[...]}. An exception yields an empty string rather
		// than a partial document.
		JSONObject paperScoresJson = new JSONObject();
		JSONArray papersjson = new JSONArray();
		try {
			for (JSONObject paper : papers) {
				papersjson.put(paper);
			}
			paperScoresJson.put("paperScores", papersjson);			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return paperScoresJson.toString();
	}
	
	/**
	 * 创建答案json
	 * @param answers
	 * @return
	 */
	public static JSONArray buildAnswersJson(ArrayList<ScoreSummary> answers) {
		// Each answer sends only questionID, userAnswer and userScore. The stored right/wrong
		// result is left out.
		JSONArray array = new JSONArray();
		JSONObject answerJson = null;
		try {
			for (ScoreSummary answer : answers) {
				answerJson = new JSONObject();
				answerJson.put("questionID", answer.getScore());  // questionid
				answerJson.put("userAnswer", answer.getRank());  // useranswer
				answerJson.put("userScore", answer.getTotal());
				
				array.put(answerJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * The pattern allows zero digits, so "" returns true and a null argument throws. "12" matches;
	 * "1a" and "-1" do not.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	public void syncOnlinePaperScores() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String ltime = AppPreferences.getInstance().getLtime();
		String secretSalt = AppPreferences.getInstance().getToken();
		String userId = UserSession.getUid();
		String versionName = AppInfo.getPackageInfo(context).versionName;
		String personalKey3 = ConfigManager.getInstance()
				.getProperties().getProperty("PERSONAL_KEY3");
		
		// pkey is the MD5 of uid, the literal "1", the version name, this call's time,
		// PERSONAL_KEY3 and the stored token, joined in that order with no separator. The same
		// time value is also sent as the time parameter, so both must come from this one call.
		String pkey = Md5Util.md5Utf8(userId+"1"+versionName+time+personalKey3+ secretSalt);
		
		
		params.put("userID", userId);
		params.put("courseID", "");
		params.put("paperScoreIDs", ExamDbReader.joinSyncStatuses(userId));
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("ltime", ltime);

		params.put("version", versionName);
		params.put("platformSource", "1");

		// The parameters go into the query string of a GET request. The URL is examapi plus the
		// batch-sync path, both read from the config properties.
		final String url = StringUtil.buildUrl(ConfigManager.getInstance()
				.getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("EXAM_QZ_SYNPAPERSCOREBATCH_INTERFACE"),
				params);
		LogUtil.verbose("SYNC", "get online exam record\n" + "\turl:" + url);

		StringRequest stringRequest =  new StringRequest(url,new Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// Any other code writes nothing. A missing field throws JSONException, which
					// ends the loop, and papers stored before it stay stored.
					if ("1".equals(jsonObject.getString("code"))) {
						JSONArray jsonArray = jsonObject.getJSONArray("paperScores");
						
						QuestionInfo paper = null;
						JSONArray ansArray = null;
						JSONObject ansObject = null;
						int len = jsonArray.length();
						for (int i=0; i<len; i++) {
							ansArray = null;
							ansObject = null;
							jsonObject = jsonArray.getJSONObject(i);
							paper = new QuestionInfo();
							// The reply fills the same slot mapping as queryUnsyncedPapers, with
							// paperScoreID in the key slot.
							paper.setQuestionTitle(jsonObject.getString("paperViewID")); // paperviewid
							paper.setQuestionType(jsonObject.getString("siteCourseID"));//siteCourseID
							paper.setDifficulty(jsonObject.getString("autoScore"));   
							paper.setAnalysis(jsonObject.getString("paperScore"));   
							paper.setSubject(jsonObject.getString("spendTime"));   //spendTime
							paper.setQuestionKey(jsonObject.getString("paperScoreID")); //paperscoreid
							paper.setUserAnswer(jsonObject.getString("centerID"));//centerid
							paper.setScore(jsonObject.getString("createTime"));
							
							//插入作业
							ansArray = jsonObject.getJSONArray("answers");
							int len2 = ansArray.length();
							// Papers with an empty answers array are not stored at all. Each
							// stored paper has its own begin/end pair, so a failing paper rolls
							// back only its own writes and earlier papers stay.
							if (len2 > 0) {
								DbHelper.getDatabase().beginTransaction();
								try {
								// The id returned for the new score row links every answer of this
								// paper to it.
								int resultId = ExamDao.savePaperScore(paper, UserSession.getUid(), null);
								for (int j=0; j<len2; j++) {
									ansObject = ansArray.getJSONObject(j);
									QuestionResult result = new QuestionResult();
									result.setPaperScoreId(resultId);
									result.setQuestionId(ansObject.getString("questionID"));
									result.setUserAnswer(ansObject.getString("userAnswer"));
									result.setUserScore(ansObject.getString("userScore"));
									
									// 设置正误
									try {
										// A userScore above 0 counts as right, so "0.5" is right
										// while "0" and "-1" are wrong and are also added to the
										// error table. A non-numeric score sets no result and adds
										// no error entry, but the question is still saved below.
										if (Float.parseFloat(result.getUserScore()) > 0) {
											result.setResult(1);  // 0：错误1：正确
										}
										else {
											result.setResult(0);
											ExamDao.insertQuestionError(paper.getQuestionType(), 0,paper.getQuestionTitle(),  //paperviewid
													result.getQuestionId(), 
													result.getUserAnswer(), 
													UserSession.getUid());
										}
									} catch (NumberFormatException e1) {
										e1.printStackTrace();
									}
									// Runs for every answer, whether the result was set above or
									// left unset.
									ExamDao.saveDoneQuestion(paper.getQuestionTitle(), 
											UserSession.getUid(), result.getQuestionId(), result.getResult());
									ExamDao.saveQuestionResult(result);//保存每个题
								}
								DbHelper.getDatabase().setTransactionSuccessful();
								} finally {
								// An exception thrown inside the transaction still reaches
								// endTransaction, which then rolls the writes back.
								DbHelper.getDatabase().endTransaction();
								}
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.info("SYNC", "获取做题记录失败" + error.toString());
			}
		});
		BaseApplication.getInstance().addRequest(stringRequest, "SYNC");
	}
}
