/*
 * Loads two lists for a course video over Volley, its learning resources and its training
 * questions, and reports them to the caller's Handler instead of returning them. Each outcome is
 * sent as a Message whose what is 1 on success, with the parsed ArrayList under "model". It is 0
 * on failure, with "state" "1" when the server returned another code and "0" when the request
 * itself failed. The "from" key, "learnRes" or "train", tells the handler which load sent the
 * message.
 */
package com.obdera.chinaacc.phone.course.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.train.request.ChapterUrlBuilder;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingDataLoader {

	
	private Activity activity;
	private Handler handler;
	
	/**
	 * The handler receives every result; the Activity is used only to build request URLs.
	 */
	public TrainingDataLoader(Activity context, Handler handler) {
		this.activity = context;
		this.handler = handler;
	}
	
	public void loadResources(String courseId, String cwareid, String videoID){
		
		String url = ChapterUrlBuilder.fetchVideoMaterial(activity, courseId, cwareid, videoID);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject object = new JSONObject(response);
					// A missing "code" makes getString throw; the catch below only prints, so no
					// message reaches the handler.
					if ("1".equals(object.getString("code"))) {
						JSONArray datumList = object.optJSONArray("datumList");
						ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
						// A missing or empty datumList still sends a success message, with an
						// empty list.
						if (datumList != null && datumList.length() > 0) {
							for (int i = 0; i < datumList.length(); i++) {
								QuestionItem questionItem = new QuestionItem();
								JSONObject datumJson = (JSONObject) datumList.get(i);
								// The keys are stored as they stand in the item's fields:
								// datumName into answer, datumType into analysis, datumUrl into
								// explanation, smallListName into tag and smallListID into score.
								questionItem.setId(datumJson.optInt("datumID"));
								questionItem.setAnswer(datumJson.optString("datumName"));
								questionItem.setAnalysis(datumJson.optString("datumType"));
								questionItem.setExplanation(datumJson.optString("datumUrl"));

								questionItem.setTag(datumJson.optString("smallListName"));
								questionItem.setScore(datumJson.optInt("smallListID"));
								items.add(questionItem);
							}
						}
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("from", "learnRes");
						data.putSerializable("model", items);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("from", "learnRes");
						data.putString("state", "1");
						msg.setData(data);
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.info("PracticalTraining", "获资源列表失败" + error.toString());
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putString("from", "learnRes");
				data.putString("state", "0");
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});

		// Queued with a null tag.
		BaseApplication.getInstance().addRequest(request, null);
	
	
	}

	/**
	 * Follows the same request, parse and message pattern as loadResources, with "from" set to
	 * "train".
	 */
	public void loadQuestions(String kpid, String cwareid, String videoid){
		
		String url = ChapterUrlBuilder.fetchVideoTrainQuestions(activity, kpid, cwareid, videoid);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				
				try {
					JSONObject object = new JSONObject(response);
					// Any code other than "1" leads to a failure message with state "1".
					if ("1".equals(object.getString("code"))) {
						JSONArray questionList = object.optJSONArray("questionList");
						ArrayList<QuestionDetail> items = new ArrayList<QuestionDetail>();
						if (questionList != null && questionList.length() > 0) {
							for (int i = 0; i < questionList.length(); i++) {
								QuestionDetail questionItem = new QuestionDetail();
								JSONObject questionJson = (JSONObject) questionList.get(i);
								questionItem.setQuestionId(questionJson.optString("exPaperID"));
								questionItem.setName(questionJson.optString("content"));
								questionItem.setModuleId(questionJson.optString("exModuleID"));
								questionItem.setPaperId(questionJson.optString("exQuestionID"));
								questionItem.setExamId(questionJson.optInt("questionID"));
								// A "?" is appended to the URL, so "x" is stored as "x?".
								questionItem.setBaseUrl(questionJson.optString("url")+"?");
								items.add(questionItem);
							}
						}
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("from", "train");
						data.putSerializable("model", items);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("from", "train");
						data.putString("state", "1");
						msg.setData(data);
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Request failure is logged and sent with state "0", which sets it apart from a
				// server error code.
				LogUtil.info("PracticalTraining", "获实训列表失败" + error.toString());
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putString("from", "train");
				data.putString("state", "0");
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		
		
		BaseApplication.getInstance().addRequest(request, null);
		
	}
	
	
	
}
