/*
 * Fetches a user's wrong-question book or favourites from the exam API and reports the parsed
 * totals through a ResultCallback as a Message. Each load method builds range parameters for a
 * site course or an edu subject, resolves a named API URL and passes it to sendRequest, which
 * queues a Volley string request. queryType is fixed at construction and picks the parser: "0"
 * reads error counts and "1" reads favourite counts, so it must match the load method that is
 * used. Results arrive with what 1 after a reply and with what 0 after a network error.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.exam.entity.ErrorStoreTotalInfo;
import com.obdera.chinaacc.phone.exam.entity.PointWithCount;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载错题本及收藏夹
 */
public class ErrorStoreLoader {

	private Context context;
	private String queryType;
	private ResultCallback callback;
	private ExamApiParams paramBuilder;

	public interface ResultCallback {
		public void onResult(Message msg);
	}

	public ErrorStoreLoader(Context c, String type, ResultCallback cb) {
		context = c;
		queryType = type;
		callback = cb;
		paramBuilder = new ExamApiParams(c);
	}

	public void loadErrorQuestions(String siteCourseId, int startNum, int endNum) {
		Map<String, String> params = paramBuilder.buildSiteCourseRangeParams(
				siteCourseId, "" + startNum, "" + endNum);
		String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl(
				"examapi", "EXAM_QZ_GET_MY_ERROR_QUESTIONS"),
				params);
		sendRequest(url);
	}

	public void loadFavorites(String siteCourseId, int startNum, int endNum) {
		Map<String, String> params = paramBuilder.buildSiteCourseRangeParamsAlt(
				siteCourseId, "" + startNum, "" + endNum);
		String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl(
				"examapi", "EXAM_QZ_GET_MY_FAVORITE"), params);
		sendRequest(url);
	}

	public void loadNewErrorQuestions(String eduSubjectId, int startNum,
			int endNum) {
		Map<String, String> params = paramBuilder.buildEduSubjectRangeParams(
				eduSubjectId, "" + startNum, "" + endNum);
		String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl(
				"examapi",
				"EXAM_NEW_GET_MY_ERROR_QUESTIONS"), params);
		sendRequest(url);
	}

	public void loadNewFavorites(String eduSubjectId, int startNum, int endNum) {
		Map<String, String> params = paramBuilder
				.buildEduSubjectRangeParamsAlt(eduSubjectId, "" + startNum, ""
						+ endNum);
		String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl(
				"examapi", "EXAM_NEW_GET_MY_FAVORITE"),
				params);
		sendRequest(url);
	}

	private void sendRequest(String url) {
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject rootObj = new JSONObject(response);
							// optString gives "" for a missing code. That value, like any value
							// other than "1", leaves result null, but the null result is still
							// delivered with what 1.
							String code = rootObj.optString("code");
							ErrorStoreTotalInfo result = null;
							if ("1".equals(code)) {
								// Any other queryType also leaves result null.
								if ("0".equals(queryType)) {
									result = parseErrorStore(rootObj);
								} else if ("1".equals(queryType)) {
									result = parseFavStore(rootObj);
								}
							}
							deliver(result, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deliver(null, 0);
					}
				});
		// A 1.0 backoff multiplier adds the current timeout on each retry, so the four attempts
		// wait 20, 40, 80 and 160 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, 1.0F));
		BaseApplication.getInstance().addRequest(request);
	}

	private void deliver(Object result, int what) {
		// Message.obtain takes a pooled Message; here it only carries the result to the callback
		// and is never sent through a Handler.
		Message msg = Message.obtain();
		msg.obj = result;
		msg.what = what;
		// With no callback set, the result is dropped.
		if (callback != null) {
			callback.onResult(msg);
		}
	}

	private ErrorStoreTotalInfo parseErrorStore(JSONObject rootObj) {
		ErrorStoreTotalInfo info = new ErrorStoreTotalInfo();
		// 总错题数
		String totalNum = rootObj.optString("totalErrorQuesCnt");
		// A missing count becomes "", and both "" and "0" make this method return null, so an
		// empty error book arrives as a null obj.
		info.setTotalNum(totalNum);
		if (!StringUtil.isEmpty(info.getTotalNum()) && !"0".equals(info.getTotalNum())) {
			String doneNum = rootObj.optString("relatedPointCnt");
			info.setDoneNum(doneNum);

			JSONArray infoArray = rootObj.optJSONArray("pointErrors");
			ArrayList<PointWithCount> pointInfos = new ArrayList<PointWithCount>();
			// optJSONArray gives null when the field is missing or is not an array; in either case
			// an empty list is stored.
			if (infoArray != null && infoArray.length() > 0) {
				for (int i = 0; i < infoArray.length(); i++) {
					// A non-object array entry makes pointObj null, and the following calls would
					// throw.
					JSONObject pointObj = infoArray.optJSONObject(i);
					PointWithCount point = new PointWithCount();
					point.setQuesCount(pointObj.optString("pointErrorQuesCnt"));
					point.setPointId(pointObj.optString("pointID"));
					point.setPointName(pointObj.optString("pointName"));
					point.setPointYear(pointObj.optString("PointYear"));
					point.setRowNum(pointObj.optString("rowNum"));
					point.setSiteCourseId(pointObj.optString("siteCourseID"));
					pointInfos.add(point);
				}
			}
			info.setPointInfos(pointInfos);
		} else {
			info = null;
		}
		return info;
	}

	private ErrorStoreTotalInfo parseFavStore(JSONObject rootObj) {
		// Unlike parseErrorStore, a zero or missing favourite count still yields an info object,
		// with an empty list when pointFavs is absent.
		ErrorStoreTotalInfo info = new ErrorStoreTotalInfo();
		// 总收藏数
		String totalNum = rootObj.optString("totalFavQuesCnt");
		info.setTotalNum(totalNum);

		String doneNum = rootObj.optString("relatedPointCnt");
		info.setDoneNum(doneNum);

		JSONArray infoArray = rootObj.optJSONArray("pointFavs");
		ArrayList<PointWithCount> pointInfos = new ArrayList<PointWithCount>();
		if (infoArray != null && infoArray.length() > 0) {
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject pointObj = infoArray.optJSONObject(i);
				PointWithCount point = new PointWithCount();
				point.setQuesCount(pointObj.optString("pointFavQuesCnt"));
				point.setPointId(pointObj.optString("pointID"));
				point.setPointName(pointObj.optString("pointName"));
				point.setPointYear(pointObj.optString("PointYear"));
				point.setRowNum(pointObj.optString("rowNum"));
				point.setSiteCourseId(pointObj.optString("siteCourseID"));
				pointInfos.add(point);
			}
		}
		info.setPointInfos(pointInfos);
		return info;
	}

}
