/*
 * Fetches a question list with a raw Volley request, decodes the encoded "paramValue" payload with
 * RequestCodec and builds ExamPaper objects with their AnswerItem options. Parsing runs on a new
 * thread started from parseNetworkResponse, and the resulting map goes to the handler with what
 * 14, or 15 when the map is null. Volley itself always receives a success holding false, and
 * deliverResult is empty, so the handler is the only channel that carries the data.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.frame.crypto.RequestCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListRequest extends Request {
    private Handler handler;

    /**
     * Unboxes Volley's result and passes it on to deliverResult, which does nothing with it.
     */
    @Override
    protected void deliverResponse(Object result) {
        deliverResult((Boolean) result);
    }

    /**
     * Volley calls the error listener for transport failures; parsed results only travel through
     * the handler.
     */
    public QuestionListRequest(Handler handler, Context context,
                               String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.handler = handler;
    }

    /**
     * Starts a separate thread and returns at once, so the Volley response is always success with
     * false, whatever the parse does.
     */
    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse networkResponse) {
        String respString;
        boolean isSuccess = false;
        try {
            respString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            final String json = respString;
            // 在子线程中解析，结果通过 handler 发送
            Thread thread = new Thread() {
                @Override
                public void run() {
                    HashMap map = parseQuestionList(json);
                    // parseQuestionList returns a map in every path, so a failure reaches the
                    // handler as what 14 with the "questions" key missing or null.
                    if (map != null) {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                }
            };
            thread.start();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return Response.success(isSuccess, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    protected void deliverResult(Boolean result) {

    }

    protected HashMap parseQuestionList(
            String response) {
        HashMap map = new HashMap();
        try {
            List<ExamPaper> questionList = null;
            JSONObject object = new JSONObject(response);
            // getString turns a numeric code into text, so both 1 and "1" count as success;
            // anything else stores a null "questions" entry.
            if ("1".equals(object.getString("code"))) {
                String json = object.getString("paramValue");
                String decodeData = RequestCodec.decodeRequestData(json);
                JSONObject decoded = new JSONObject(decodeData);
                // The list is only put into the map after the loop, so one JSONException discards
                // every question parsed so far and leaves the map empty.
                questionList = new ArrayList<ExamPaper>();
                JSONArray questions = decoded.getJSONArray("questionList");
                int len = questions.length();
                for (int i = 0; i < len; i++) {
                    ExamPaper paper = new ExamPaper();
                    JSONObject question = questions.getJSONObject(i);
                    paper.setPaperId(question.getString("questionID"));
                    paper.setPaperName(question.getString("parentID"));
                    // Strict getters here: any missing field aborts the whole parse, unlike the
                    // optString reads in PointTestQuestionLoader.
                    paper.setTotalCount(question.getInt("quesType"));
                    paper.setTimeLimit(question.getString("quesViewType"));
                    paper.setSubjectCode(question.getString("content"));
                    paper.setSectionName(question.getString("rightAnswer"));
                    paper.setSectionName2(question.getString("analysis"));
                    try {
                        paper.setChapterName(Float.valueOf(question.getString("score")));
                        // A missing splitScore gives an empty string, whose Float.valueOf throws;
                        // it is caught after chapterName has already been set.
                        paper.setSplitScore(Float.valueOf(question.optString("splitScore")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<AnswerItem> items = new ArrayList<AnswerItem>();
                    // Options sit under "quesOption" here, while the point test reply uses
                    // "optionList".
                    JSONArray array = question.getJSONArray("quesOption");

                    int length = array.length();
                    for (int j = 0; j < length; j++) {
                        AnswerItem item = new AnswerItem();
                        JSONObject option = array.getJSONObject(j);
                        // The option's questionID is stored as an int in userId.
                        item.setUserId(option.getInt("questionID"));
                        item.setAnswer(option.getString("quesOption"));
                        item.setScore(option.getInt("sequence"));
                        item.setAnalysis(option.getString("quesValue"));
                        items.add(item);
                    }
                    paper.setAnswerItems(items);
                    questionList.add(paper);
                }
            }

            map.put("questions", questionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
