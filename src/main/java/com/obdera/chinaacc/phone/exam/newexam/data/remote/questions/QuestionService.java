/*
 * Runs the server side of the question actions through one process-wide instance that holds the
 * application context. Removals and favourites change the local database first through QuestionDao
 * or ExamDao, and then queue a POST on the app's shared request queue. addFavorite first stores
 * the favourite as synced. It rewrites the row as unsynced if the server rejects the request or it
 * fails. fetchPaperQuestions loads a paper's questions on a new thread. syncAnswerResults saves
 * each downloaded answer under a local record id. Both of those then message the caller's Handler.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.remote.questions;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.newexam.data.database.QuestionDao;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.request.JsonBuilder;
import com.obdera.chinaacc.phone.exam.task.ExamPaperRepository;
import com.obdera.chinaacc.phone.exam.task.RemoveQuestionRequest;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题目的服务器操作：删除错题、收藏/取消收藏、下载试卷题目、取回某次做题记录的答案。
 */
public class QuestionService {

	private static QuestionService instance;
	private Context context;

	/**
	 * Keeping the application context lets the long-lived singleton avoid holding a screen that
	 * was passed in.
	 */
	private QuestionService(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so that concurrent first calls create only one instance. After that, the
	 * context argument is ignored.
	 */
	public static synchronized QuestionService getInstance(Context context) {
		if (instance == null) {
			instance = new QuestionService(context);
		}
		return instance;
	}

	/** 删除错题：本地删除，并通知服务器 */
	public void removeErrorQuestion(String questionId) {
		// The local row is deleted before the request is sent. Because post attaches no listeners,
		// a failed request does not restore it.
		QuestionDao.deleteQuestion(questionId, UserSession.getUid());
		Map<String, String> ids = new HashMap<String, String>();
		// The id goes in a one-element list that becomes a JSON array, with the site course id
		// left empty.
		ids.put("siteCourseID", "");
		ids.put("questionIDs", questionId);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(ids);
		Map<String, String> params = new ExamApiParams(context).buildQuestionIdsParams(JsonBuilder.toJsonArray(list),
				UserSession.getSubjectId());
		post(ExamApiUrls.getApiUrl("examapi", "EXAM_REMOVE_ERROR_QUESTIONS"), params);
	}

	/** 收藏：存入本地，并通知服务器；服务器没有存上时本地记为未同步（synstatus 1），留给同步服务上传 */
	public void addFavorite(final String questionId, final String siteCourseId, QuestionDetail paper) {
		// A null paper gives chapter 0, a null paper view id and an empty paper id.
		final int chapterId = paper == null ? 0 : paper.getWordCount();
		final String paperViewId = paper == null ? null : paper.getAnalysis();
		// Saved as "0" first, so the favourite exists locally before the server answers.
		ExamDao.insertFavorite(siteCourseId, chapterId, paperViewId, questionId, UserSession.getUid(), "0");
		String paperId = paper == null ? "" : paper.getSort() + "";
		final Map<String, String> params = new ExamApiParams(context).buildQuestionParams(questionId, siteCourseId,
				paperId, "0");
		// Replaces the row just added with the same values but status "1", so the sync service
		// will upload it later.
		final Runnable unsynced = new Runnable() {
			@Override
			public void run() {
				ExamDao.deleteFavorite(questionId, UserSession.getUid());
				ExamDao.insertFavorite(siteCourseId, chapterId, paperViewId, questionId, UserSession.getUid(), "1");
			}
		};
		BaseApplication.getInstance().addRequest(new RemoveQuestionRequest(Request.Method.POST, context,
				ExamApiUrls.getSaveFavUrl(), new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean saved) {
						// false means the server did not store it. A network or HTTP error reaches
						// the same path through onErrorResponse.
						if (!saved) {
							unsynced.run();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						unsynced.run();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// For a POST, the map returned here becomes the form body of the request.
				return params;
			}
		});
	}

	/** 取消收藏：本地删除，并通知服务器 */
	public void removeFavorite(String questionId, String siteCourseId) {
		ExamDao.deleteFavorite(questionId, UserSession.getUid());
		// Unlike addFavorite, no paper id is sent and no failure is tracked locally.
		Map<String, String> params = new ExamApiParams(context).buildQuestionParams(questionId, siteCourseId, "", "0");
		post(ExamApiUrls.getDeleteFavUrl(), params);
	}

	/**
	 * 在后台下载试卷的全部题目存入本地库（成功时标记缓存已更新），完成后发 12 给 handler。
	 */
	public void fetchPaperQuestions(final Handler handler, final QuestionDetail paper, final String centerId) {
		// Runs off the calling thread because the download writes to the database. The Handler
		// delivers 12 on its own looper.
		new Thread() {
			@Override
			public void run() {
				// Uses analysis as the paper view id and sort as the paper id.
				new ExamPaperRepository(context).loadPaperQuestions(paper.getAnalysis(), paper.getSort(), centerId);
				handler.sendEmptyMessage(12);
			}
		}.start();
	}

	/**
	 * 取回某次做题记录（paper.getQuestionKey() 为服务器的 paperScoreID）的每题答案，存入本地记录
	 * paper.getDifficulty()，再发 cmd 给 handler。
	 */
	public void syncAnswerResults(final Handler handler, final QuestionDetail paper, PaperInfo center, final int cmd) {
		// A StringRequest built with only a URL sends a GET.
		String url = new ExamApiParams(context).getPaperQuestionInfos(paper.getQuestionKey(), paper.getAnalysis());
		BaseApplication.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray list = obj.optJSONArray("quesList");
					// Rows are saved only when code is "1" and quesList is an array. Otherwise
					// nothing is saved, but cmd is still sent.
					if ("1".equals(obj.optString("code")) && list != null) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							QuestionResult result = new QuestionResult();
							// Each answer is filed under the local record id taken from
							// difficulty, not under the server's paperScoreID.
							result.setPaperScoreId(paper.getDifficulty());
							result.setQuestionId(item.optString("questionID"));
							result.setUserAnswer(item.optString("userAnswer"));
							result.setUserScore(item.optString("userScore"));
							// optInt returns 0 when result is missing or not a number.
							result.setResult(item.optInt("result"));
							ExamDao.saveQuestionResult(result);
						}
					}
				} catch (Exception e) {
					// A parse error partway through keeps the rows already saved.
					e.printStackTrace();
				}
				// cmd is sent after parsing whether or not rows were saved, and the error path
				// also sends it, so the caller always gets exactly one message.
				handler.sendEmptyMessage(cmd);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(cmd);
			}
		}));
	}

	/**
	 * Sends form params by POST with no listeners, so the outcome is neither seen nor retried.
	 */
	private void post(String url, final Map<String, String> params) {
		BaseApplication.getInstance().addRequest(new RemoveQuestionRequest(Request.Method.POST, context, url, null,
				null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		});
	}
}
