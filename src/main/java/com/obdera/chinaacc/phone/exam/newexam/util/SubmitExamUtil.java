/*
 * Sends exam answers to the exam service as form-encoded Volley POST requests, then reports
 * wrongly answered questions to a separate error-question endpoint. Self exams go through
 * uploadSelfExam: it grades answers against the paper map, attaches per-question times and posts
 * them. When the response code is "1", it collects the objective answers marked wrong and uploads
 * them. Point tests go through submitPointTestResults, which builds results on a background
 * thread, posts them with savePointTestResult and then uploads the wrong ones. The static JSON
 * builders turn QuestionResult lists into the string payloads, and every request is queued on the
 * application's request queue with its outcome logged or toasted.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTest;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交考试
 */
public class SubmitExamUtil {
    /**
     * 自助考试提交
     */
    public static void uploadSelfExam(final Context context,
                                      final HashMap<String, ExamPaper> questionMap,
                                      final HashMap<String, QuestionAnswer> questionAnswers,
                                      final HashMap<String, Integer> questionTimes,
                                      final String siteCourseId) {


        // When offline, nothing is graded or sent; only a toast is shown.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Grading happens before the request is built, so results hold both objective entries
            // checked by ExamDao and subjective ones carrying the user's own score.
            final ArrayList<QuestionResult> results = collectExamResults(questionMap, questionAnswers);

            ExamApiParams api = new ExamApiParams(context);
            // The answers JSON from buildQuesAnswersJson is packed into the form parameters
            // together with the session id.
            Map<String, String> params = api.buildQuizAnswerParams("", UserSession.getSid(), buildQuesAnswersJson(results, questionTimes));
            // The endpoint is the configured "examapi" base joined directly with the configured
            // self-exam path.
            String url = ConfigManager.getInstance().getConfig().getProperty("examapi") + ConfigManager.getInstance().getConfig().getProperty("EXAM_SAVE_SELF_QUES");
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a code of exactly "1" counts as success; optString yields a
                        // non-null string for a missing key, so the comparison cannot throw.
                        if ("1".equals(jsonObject.optString("code"))) {
                            LogUtil.info("uploadSelfExamResult", "提交自助练习成功");
//                            收集错题信息
                            String helpPaperId = jsonObject.optString("helpPaperID");
                            // Wrong answers are judged from the user's stored resultType rather
                            // than from anything in the response, and subjective answers are
                            // excluded.
                            ArrayList<QuestionResult> wrongQuestions = collectWrongQuestions(questionAnswers);
                            if (wrongQuestions != null && wrongQuestions.size() > 0) {
                                SubmitExamUtil submitExamUtil = new SubmitExamUtil();
                                //3:自助考试
                                String errorsJson = SubmitExamUtil.buildErrorsJsonByRecord(wrongQuestions, siteCourseId, helpPaperId);
                                // uploadWrongQuestions is an instance method, so a throwaway
                                // instance is created just to call it.
                                submitExamUtil.uploadWrongQuestions(context, errorsJson, "3");
                            }
                        } else {
                            LogUtil.info("uploadSelfExamResult", "提交自助练习失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The application context is used for the toast rather than the captured
                    // context.
                    ToastUtil.showToast(BaseApplication.appContext, "提交失败");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The parameter map captured from the enclosing method becomes the POST form
                    // body.
                    return params;
                }
            };
            // The request is queued asynchronously: this method returns at once and the listeners
            // run later.
            BaseApplication.getInstance().addRequest(request);
        } else {
            ToastUtil.showToast(context, "请连接网络");
        }

    }

    /**
     * 组装做题用时和答题结果
     */
    private static String buildQuesAnswersJson(ArrayList<QuestionResult> results, HashMap<String, Integer> questionTimes) {
        // Copies each recorded time onto the result with the same question id by a nested scan.
        // Null keys and ids with no result are ignored, and the results passed in are modified in
        // place.
        for (Map.Entry<String, Integer> entry : questionTimes.entrySet()) {
            for (QuestionResult result : results) {
                if (entry.getKey() != null && entry.getKey().equals(result.getQuestionId())) {
                    result.setQuesTime(entry.getValue());
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (QuestionResult questionResult : results) {
                JSONObject subObject = new JSONObject();
                subObject.put("questionID", questionResult.getQuestionId());
                subObject.put("userAnswer", questionResult.getUserAnswer());
                subObject.put("rightAnswer", questionResult.getRightAnswer());
                subObject.put("quesType", questionResult.getQuesType());
                subObject.put("score", questionResult.getScore());
                subObject.put("splitScore", questionResult.getSplitScore());
                // The time is read straight from the map, and org.json drops a key put with a null
                // value. With results q1 and q2 and times {q1:30}, q1 gets "quesTime":30 while
                // q2's object has no quesTime key.
                subObject.put("quesTime", questionTimes.get(questionResult.getQuestionId()));
                jsonArray.put(subObject);
            }
            jsonObject.put("quesAnswers", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 收集考试结果
     */
    private static ArrayList<QuestionResult> collectExamResults(HashMap<String, ExamPaper> questionMap, HashMap<String, QuestionAnswer> questionAnswers) {
        ArrayList<QuestionResult> list = new ArrayList<>();
        // The loop walks the answers rather than the paper, so questions with no answer entry, or
        // a null one, produce no result.
        for (Map.Entry<String, QuestionAnswer> entry : questionAnswers.entrySet()) {
            String questionId = entry.getKey();
            QuestionAnswer answer = entry.getValue();
            if (answer != null) {
                ExamPaper questionEntity = questionMap.get(questionId);
                // An answer whose id is not in the paper map is logged and dropped.
                if (questionEntity == null) {
                    LogUtil.debug("SubmitExamUtil.getAllQuesResult", "question is null..., quesId = " + questionId);
                    continue;
                }

                QuestionResult result;
                // Subjective answers are not checked: they get resultType 2 and keep the score the
                // user gave themselves.
                if (answer.isSubjective()) {
                    result = new QuestionResult();
                    result.setResultType(2);
                    result.setUserScore(answer.getUserScore() + "");
                } else {
                    // Objective answers are graded by ExamDao.checkAnswer, and the object it
                    // returns is then filled in below.
                    result = ExamDao.checkAnswer(answer.getUserAnswer(), questionEntity);
                }

                // These setters overwrite any id or answer that checkAnswer may have set.
                result.setQuestionId(questionId);
                result.setUserAnswer(answer.getUserAnswer());

                if (questionEntity != null) {
                    result.setQuesType(questionEntity.getQuesType());
                    result.setScore(questionEntity.getScore());
                }

                list.add(result);
            }
        }
        return list;
    }


    /**
     * 统计题目,提交知识点测试结果
     */
    public static void submitPointTestResults(final Context context, final PointTest pointTest,
                                              final HashMap<String, ExamPaper> questionMap,
                                              final HashMap<String, QuestionAnswer> answers) {
        // A plain new thread runs the loop and JSON building off the caller's thread; the network
        // calls are still queued asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<QuestionResult> list = new ArrayList<>();
                ArrayList<QuestionResult> errorResult = new ArrayList<>();
//            收集题目做题结果
                for (Map.Entry<String, QuestionAnswer> entry : answers.entrySet()) {
                    String quesId = entry.getKey();
                    QuestionAnswer userAnswer = entry.getValue();
                    if (userAnswer.isSubjective()) {
                        continue;
                    } else {
                        QuestionResult result = new QuestionResult();
                        result.setQuestionId(quesId);
                        result.setUserAnswer(userAnswer.getUserAnswer());//用户答案
                        // Precondition: every answered question id must exist in questionMap,
                        // since its entry is dereferenced without a check.
                        result.setQuesType(questionMap.get(quesId).getQuesType());
                        result.setUserScore("" + userAnswer.getUserScore());

                        ExamPaper question = questionMap.get(quesId);
                        result.setRightAnswer(question.getRightAnswer());
                        result.setScore(question.getScore());
                        result.setSplitScore(question.getSplitScore());
                        int userResultType = userAnswer.getResultType();
                        // A resultType of -1 marks a wrong answer; such a result goes into both
                        // the full list and the error list.
                        if (userResultType == -1) {
                            errorResult.add(result);
                        }
                        list.add(result);
                    }
                }
                // savePointTestResult checks the network itself and silently does nothing when
                // offline.
                savePointTestResult(context, pointTest, buildQuestionsJson(list));
                SubmitExamUtil submitExamUtil = new SubmitExamUtil();
                String errorJson = SubmitExamUtil.buildErrorsJsonByPoint(errorResult, pointTest);
                // The error upload is issued even when no answer was wrong, sending {"errors":[]}.
                // The test's bizType is passed as the exam type string.
                submitExamUtil.uploadWrongQuestions(context, errorJson, pointTest.getBizType() + "");
            }
        }).start();


    }

    /**
     * 提交知识点测试结果
     */
    public static void savePointTestResult(Context context, final PointTest pointTest, String questionInfo) {
        if (NetworkUtil.isNetworkAvailable(context)) {

            // The same timestamp string is hashed into pkey and sent as "time", so both must come
            // from this single call.
            String curTime = DateUtil.formatDate(new Date());
            String privateKey = AppPreferences.getInstance().getPrivateKey();
            String lTime = AppPreferences.getInstance().getLongTime();

            // pkey is the MD5 of user id, test id, platform "7", app version, time, a configured
            // key and the stored private key, concatenated in that order. Changing any part or the
            // order changes the hash, and "7" matches platformSource below.
            String pkey = Md5Util.md5(UserSession.getUid() + pointTest.getTestId() + "7" + DeviceInfo.getVersionName(context) + curTime +
                    ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3") + privateKey);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userID", UserSession.getUid()); // 用户id
            params.put("cwID", pointTest.getCwId());// 作业（考试）id(cWareID)
            params.put("testID", pointTest.getTestId()); // (quizID)测验的ID
            params.put("pointOpenType", pointTest.getOpenType());// 知识点显示状态
            params.put("siteCourseID", pointTest.getSiteCourseId()); //课程id(coursewareID)
            params.put("questionsInfo", questionInfo);//作答结果（Json）
            params.put("pkey", pkey);
            params.put("time", curTime);
            params.put("ltime", lTime);
            params.put("version", DeviceInfo.getVersionName(context));
            params.put("platformSource", "7");
            // A random long makes each request's parameter set differ.
            params.put("random", String.valueOf(new Random().nextLong()));

            String url = ConfigManager.getInstance().getConfig().getProperty("examapi") + ConfigManager.getInstance().getConfig().getProperty("EXAM_SAVE_POINTTEXT_QZ_RESULT");
            LogUtil.debug("url", url);
            final Map<String, String> finalParams = params;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject ro = new JSONObject(response);
                        LogUtil.debug("savePointTestExam", response);
                        ro.optInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {

                        // Failures are only logged; there is no retry or user message.
                        LogUtil.debug("savePointTestExam", error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return finalParams;
                }
            };
            BaseApplication.getInstance().addRequest(request);
        }
    }


    /**
     * 组织JSON字符串
     */
    public static String buildQuestionsJson(ArrayList<QuestionResult> questions) {
        // Produces {"questions":[...]} with userScore per entry rather than quesTime; an empty
        // list yields {"questions":[]}.
        JSONObject jsonObject = new JSONObject();
        JSONArray json = new JSONArray();

        try {
            for (QuestionResult r : questions) {
                JSONObject subObject = new JSONObject();
                subObject.put("questionID", r.getQuestionId());
                subObject.put("userAnswer", r.getUserAnswer());
                subObject.put("rightAnswer", r.getRightAnswer());
                subObject.put("userScore", r.getUserScore());
                subObject.put("score", r.getScore());
                subObject.put("splitScore", r.getSplitScore());
                subObject.put("quesType", r.getQuesType());
                json.put(subObject);
            }
            jsonObject.put("questions", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 错题的JSON串
     * {"errors":[{"siteCourseID":"100011","questionID":"10000001","recordID":"100001","userAnswer":"A"}]}
     */
    public static String buildErrorsJsonByPoint(ArrayList<QuestionResult> questions, PointTest pointTest) {
        JSONObject jsonObject = new JSONObject();
        JSONArray json = new JSONArray();

        try {
            for (QuestionResult r : questions) {
                JSONObject subObject = new JSONObject();
                // siteCourseID and recordID are the same for every entry: the point test's course
                // id and test id.
                subObject.put("siteCourseID", pointTest.getSiteCourseId());
                subObject.put("questionID", r.getQuestionId());
                subObject.put("userAnswer", r.getUserAnswer());
                subObject.put("recordID", pointTest.getTestId()); //qzid
                json.put(subObject);
            }
            jsonObject.put("errors", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 错题的JSON串
     * {"errors":[{"siteCourseID":"100011","questionID":"10000001","recordID":"100001","userAnswer":"A"}]}
     */
    public static String buildErrorsJsonByRecord(ArrayList<QuestionResult> questions, String siteCourseId, String recordId) {
        JSONObject jsonObject = new JSONObject();
        JSONArray json = new JSONArray();

        try {
            for (QuestionResult r : questions) {
                JSONObject subObject = new JSONObject();
                subObject.put("siteCourseID", siteCourseId);
                // The caller supplies the course and record ids; from uploadSelfExam, recordID is
                // the server-returned helpPaperID.
                subObject.put("recordID", recordId);
                subObject.put("questionID", r.getQuestionId());
                subObject.put("userAnswer", r.getUserAnswer());
                json.put(subObject);
            }
            jsonObject.put("errors", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 提交错题
     */
    public void uploadWrongQuestions(Context context, String errorsJson, String examType) {
        ExamApiParams api = new ExamApiParams(context);
        // ExamApiParams assembles the form fields from the errors JSON and exam type, and
        // ExamApiUrls supplies the endpoint.
        Map<String, String> params = api.buildErrorQuestionsParams(errorsJson, examType);
        String url = ExamApiUrls.getSaveErrorUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike optString, getString throws when "code" is missing; the exception is
                    // caught and only printed.
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        LogUtil.debug("UploadExam", "错题提交成功");
                    } else {
                        LogUtil.debug("UploadExam", "错题提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error("UploadExam", "错题提交失败,接口问题");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        BaseApplication.getInstance().addRequest(request);
    }

    /**
     * 收集错题
     */
    private static ArrayList<QuestionResult> collectWrongQuestions(HashMap<String, QuestionAnswer> questionAnswers) {
        ArrayList<QuestionResult> list = new ArrayList<>();
        for (Map.Entry<String, QuestionAnswer> entry : questionAnswers.entrySet()) {
            String quesId = entry.getKey();
            QuestionAnswer userAnswer = entry.getValue();
            // Null and subjective answers are skipped, and only resultType -1 is kept. Results
            // carry just the id and answer, which is all buildErrorsJsonByRecord reads. For
            // example, {q1:(A,-1), q2:(B,1)} yields [q1].
            if (userAnswer == null || userAnswer.isSubjective()) {
                continue;
            } else {
                QuestionResult result = new QuestionResult();
                result.setQuestionId(quesId);
                result.setUserAnswer(userAnswer.getUserAnswer());//用户答案
                int userResultType = userAnswer.getResultType();
                if (userResultType == -1) {
                    list.add(result);
                }
            }
        }
        return list;

    }



}
