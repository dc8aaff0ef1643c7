/*
 * Downloads a centre's paper list, stores each paper in the local exam database and reports the
 * list to a Handler. parseNetworkResponse decodes the body with the response charset and runs
 * parsePaperList on a new thread. It returns false to Volley at once, so onResult never carries
 * the real outcome. The thread sends what 2 with the list in obj, or -2 when nothing was parsed,
 * and both messages carry the centre id under "centerID".
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperListRequest extends Request {
    private Handler handler;
    private Context context;
    private String centerId;

    protected void onResult(Boolean response) {

    }

    @Override
    protected void deliverResponse(Object response) {
        onResult((Boolean) response);
    }

    public PaperListRequest(String centerId, Handler handler, Context context, String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.handler = handler;
        this.context = context;
        this.centerId = centerId;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            final String content = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Thread t = new Thread() {
                @Override
                public void run() {
                    ArrayList<QuestionDetail> papers = parsePaperList(content, context, centerId);
                    // A null list (bad JSON, or a code other than "1") and an empty one (no papers
                    // in the reply) both produce -2.
                    if (papers == null || papers.isEmpty()) {
                        Message msg = new Message();
                        msg.what = -2;
                        Bundle data = new Bundle();
                        data.putString("centerID", centerId);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle data = new Bundle();
                        data.putString("centerID", centerId);
                        msg.setData(data);
                        msg.obj = papers;
                        handler.sendMessage(msg);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
    }

    // 解析JSON数据
    public static ArrayList<QuestionDetail> parsePaperList(String json, Context context, String centerId) {
        ArrayList<QuestionDetail> list = null;
        // The transaction spans the delete and every save. finally ends it and closes the helper
        // whether parsing succeeds or throws.
        DbHelper.getInstance().beginTransaction();
        try {
            JSONObject jObj = new JSONObject(json);

            String code = jObj.optString("code");
            // If nothing throws, a code other than "1" returns null, while "1" returns at least an
            // empty list.
            if ("1".equals(code)) {
                list = new ArrayList<QuestionDetail>();
                JSONArray centerPaperArray = jObj.optJSONArray("centerPaperList");

                // Stored papers for this centre are deleted only when the reply lists at least one
                // paper, so an empty list keeps the papers already saved.
                if (centerPaperArray != null && centerPaperArray.length() > 0) {
                    ExamDbWriter.deletePapers(centerId);
                    for (int i = 0; i < centerPaperArray.length(); i++) {
                        QuestionDetail paper = new QuestionDetail();
                        // getJSONObject throws on an entry that is not an object; the outer catch
                        // then ends the loop, and the papers added so far are returned.
                        JSONObject paperObj = centerPaperArray.getJSONObject(i);
                        // Paper fields go into setters with unrelated names: sort holds paperID,
                        // content holds the paper name and analysis holds paperViewID. Readers get
                        // them back through the matching getters.
                        paper.setSort(paperObj.optInt("paperID"));
                        paper.setOptionB(paperObj.optString("paperCatID"));
                        paper.setType(paperObj.optInt("paperYear"));

                        paper.setContent(paperObj.optString("paperName"));
                        paper.setOptionE(paperObj.optString("totalScore"));
                        paper.setOptionA(paperObj.optString("createTime"));
                        paper.setScore(paperObj.optInt("courseID"));

                        paper.setOptionC(paperObj.optString("chapter"));
                        paper.setOptionD(paperObj.optString("suitNum"));
                        paper.setOptionF(paperObj.optString("status"));
                        paper.setAnswer(paperObj.optString("creator"));
                        paper.setWordCount(paperObj.optInt("chapterID"));
                        paper.setAnalysis(paperObj.optString("paperViewID"));
                        paper.setSource(paperObj.optString("paperViewName"));
                        paper.setTip(paperObj.optString("paperOpenStatus"));
                        paper.setCount(paperObj.optInt("sequence"));
                        paper.setRightNum(paperObj.optInt("quesNum"));
                        paper.setIndex(paperObj.optInt("contestTimes"));


                        ExamDbWriter.savePaper(paper, centerId);

                        /**
                         * 如果不存在已做次数记录，则插入一条
                         */
                        try {
                            // A centre id that is not a number throws NumberFormatException here;
                            // it is caught, so the paper is still added to the list.
                            if (!ExamDbReader.hasDoneTimesRecord(
                                    paper.getSort(), Integer.parseInt(centerId))) {
                                ExamDbReader.insertDoneTimes(paper.getSort(),
                                        Integer.parseInt(centerId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        list.add(paper);
                    }
                }
            } else {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.getInstance().endTransaction();
            DbHelper.getInstance().close();
        }
        return list;
    }
}
