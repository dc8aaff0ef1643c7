/*
 * Fetches and runs the self-check quizzes placed along a courseware video. loadPointTestTimes
 * pulls the list of points with their start and back times, and loadQuestions fetches one point's
 * questions and opens a PointTestPlayer over the player layout. submitPointTestResult and
 * saveErrorQuestions then send answers and wrong questions back. Each request is signed with an
 * MD5 pkey built from request values, app version, current time and stored keys, and is queued on
 * the application's Volley queue only when the network is available. The manager keeps the loaded
 * lists, the open player and the test last passed to loadQuestions, which saveErrorQuestions and
 * buildErrorJson read later.
 */
package com.obdera.chinaacc.phone.course.player.pointtest;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自检点测试
 */
public class PointTestManager {
    /**
     * pointTests, startTimes and backTimes are parallel lists: index i of each comes from the same
     * pointTestTimeList entry. They stay null until the first non-empty response and are replaced
     * whole by the next one.
     */
    public ArrayList<PointTest> pointTests;

    public ArrayList<Integer> startTimes;

    public ArrayList<Integer> backTimes;

    /**
     * Receives onShow after a successful list response and onDismiss before a player may open, and
     * is handed to each new player. It may be null, so every call here is guarded.
     */
    public PointTestCallback listener;

    /**
     * The quiz overlay. isPlayerActive counts it as live only while attached, which stops
     * loadQuestions from opening a second one.
     */
    public PointTestPlayer player;

    public int cooldownTicks;

    public String divId;

    /**
     * Set by loadQuestions at its start, before the network check. saveErrorQuestions and
     * buildErrorJson read it for bizType and recordID, so loadQuestions must run before them.
     */
    PointTest currentTest;

    private Activity activity;

    /**
     * Courseware id given at construction. It goes to each new player, into the submit cwID, and
     * into CourseCwareDao.getBoardId to get siteCourseID.
     */
    private String cwareId;

    /**
     * Receives message 4099 when a non-empty point list arrives.
     */
    private Handler handler;

    public PointTestManager(Activity activity, String cwareId, Handler handler) {
        this.activity = activity;
        this.cwareId = cwareId;
        this.handler = handler;
    }

    public boolean isPlayerActive() {
        return player != null && player.attached;
    }

    /**
     * Requests the point start times for one video. The cwareId parameter, not the field, goes
     * into the URL and the pkey. The pkey hashes cwareId, videoId, "1", app version, the time
     * string, the PERSONAL_KEY3 property and the sign key, in that order. With no network it
     * returns without a request or callback.
     */
    public void loadPointTestTimes(String cwareId, String videoId, String isMobileClass) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            String currentDateTime = DateUtil.formatDateTime(new Date());
            String ltime = AppPreferences.getInstance().getLastTime();
            String signKey = AppPreferences.getInstance().getSignKey();
            Properties prop = ConfigManager.instance().getProperties();
            String pkeyStr = cwareId + videoId + "1" + DeviceInfo.getVersionName(activity) + currentDateTime + ConfigManager.instance().getProperties().getProperty("PERSONAL_KEY3") + signKey;
            String pkey = Md5Util.md5Utf8(pkeyStr);
            Map<String, String> map = new HashMap<String, String>();
            map.put("cwareID", cwareId);
            map.put("videoID", videoId);
            map.put("pkey", pkey);
            map.put("ltime", ltime);
            map.put("time", currentDateTime);
            map.put("version", DeviceInfo.getVersionName(activity));
            map.put("platformSource", "1");
            map.put("random", String.valueOf(new Random().nextLong()));
            map.put("isMobileClass", isMobileClass);
            String url = StringUtil.buildUrl(prop.getProperty("examapi") + "/mapi/classroom/versionm/cware/getPointTestStartTime", map);
            LogUtil.debug("url", url);

            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        // Only code 1 with a pointTestTimeList key is handled. Any other response,
                        // or a parse error, is dropped and onShow is not called.
                        if (code == 1 && json.has("pointTestTimeList")) {
                            JSONArray jsonArray = json.optJSONArray("pointTestTimeList");
                            int length = jsonArray.length();
                            // An empty list leaves the earlier lists and the handler untouched,
                            // yet onShow below still fires.
                            if (length > 0) {
                                handler.sendEmptyMessage(4099);
                                pointTests = new ArrayList<>();
                                startTimes = new ArrayList<Integer>();
                                backTimes = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    PointTest pointTest = new PointTest();
                                    pointTest.setName(jsonItem.optString("pointName"));
                                    pointTest.setTestId(jsonItem.optString("testID"));
                                    pointTest.setOpenType(jsonItem.optString("pointOpenType"));
                                    pointTest.setStartTime(jsonItem.optInt("pointTestStartTime"));
                                    // optInt yields 0 for a missing start or back time, so such
                                    // entries still keep the three lists aligned.
                                    startTimes.add(jsonItem.optInt("pointTestStartTime"));
                                    backTimes.add(jsonItem.optInt("backTime"));
                                    pointTests.add(pointTest);
                                }
                            }
                            if (listener != null) listener.onShow();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String message = volleyError.getMessage();
                        LogUtil.debug("url", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            BaseApplication.getInstance().addRequest(request);
        }
    }

    /**
     * Fetches the questions of one point. If any come back and no player is attached, it opens a
     * PointTestPlayer over R.id.fl_player_layout with the point's name as title. The pkey hashes
     * testId, openType, "1", version, time, PERSONAL_KEY3 and sign key.
     */
    public void loadQuestions(PointTest pointTest, String isMobileClass) {
        // Recorded even when offline, so later calls see this test as current.
        currentTest = pointTest;
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // cooldownTicks is set to 10 on every call no matter how many questions come back.
            cooldownTicks = 10;
            String currentDateTime = DateUtil.formatDateTime(new Date());
            String ltime = AppPreferences.getInstance().getLastTime();
            String signKey = AppPreferences.getInstance().getSignKey();
            Properties prop = ConfigManager.instance().getProperties();
            String pkeyStr = pointTest.getTestId() + pointTest.getOpenType() + "1" + DeviceInfo.getVersionName(activity) + currentDateTime + ConfigManager.instance().getProperties().getProperty("PERSONAL_KEY3") + signKey;
            String pkey = Md5Util.md5Utf8(pkeyStr);
            Map<String, String> map = new HashMap<String, String>();
            map.put("testID", pointTest.getTestId());
            map.put("pointOpenType", pointTest.getOpenType());
            map.put("pkey", pkey);
            map.put("ltime", ltime);
            map.put("time", currentDateTime);
            map.put("isMobileClass", isMobileClass);
            map.put("version", DeviceInfo.getVersionName(activity));
            map.put("platformSource", "1");
            map.put("random", String.valueOf(new Random().nextLong()));
            String questionListUrl = StringUtil.buildUrl(prop.getProperty("examapi") + "/mapi/classroom/versionm/record/getQuestionByPointTestID",
                    map);
            LogUtil.debug("url", questionListUrl);
            // Volley delivers this callback on the main thread, which the Toast and view work
            // below rely on.
            StringRequest request = new StringRequest(questionListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // getJSONArray throws if questionsList is missing, and the outer catch
                            // swallows it. An empty array does nothing and shows no toast.
                            JSONArray questions = jsonObject.getJSONArray("questionsList");
                            int size = questions.length();
                            if (size > 0) {
                                // 待存放试题id的集合
                                ArrayList<String> questionIds = new ArrayList<>();
                                // 待存放试题试题集合
                                HashMap<String, ExamPaper> questionsMap = new HashMap<>();
                                // 待存放试题集合
                                ArrayList<ExamPaper> papers = new ArrayList<>();
                                // Each question field goes into the ExamPaper setter written
                                // beside it; for example, rightAnswer goes into setSectionName and
                                // analysis into setSectionName2. Code that reads these papers must
                                // use the same mapping.
                                for (int i = 0; i < size; i++) {
                                    ExamPaper paper = new ExamPaper();
                                    JSONObject questionJson = questions.getJSONObject(i);
                                    paper.setPaperId(questionJson.optString("questionID"));//questionID
                                    paper.setPaperName(questionJson.optString("parentID"));//parentID
                                    // getInt, unlike optInt, makes a missing or non-numeric
                                    // quesType abort the whole response, so no player opens.
                                    paper.setTotalCount(questionJson.getInt("quesType"));//quesType
                                    paper.setTimeLimit(questionJson.optString("quesViewType"));//quesViewType
                                    paper.setSubjectCode(questionJson.optString("content"));//content
                                    paper.setSectionName(questionJson.optString("rightAnswer"));//rightAnswer
                                    paper.setSectionName2(questionJson.optString("analysis"));//analysis


                                    String lastDoneTime = questionJson.optString("answerTotal");
                                    String lastScore = questionJson.optString("answerRightTotal");
                                    // 展示试题做题次数和得分
                                    if (StringUtil.isNotEmpty(lastDoneTime) && StringUtil.isNotEmpty(lastScore)) {
                                        if (lastDoneTime.equalsIgnoreCase("null")) {
                                            lastDoneTime = "0";
                                        }
                                        paper.setLastDoneTime(lastDoneTime);
                                        try {
                                            double score = Integer.valueOf(lastDoneTime) == 0 ? 0
                                                    : ((double) Integer.valueOf(lastScore) / 1.00)
                                                    / (double) Integer.valueOf(lastDoneTime);
                                            score = score * 100;
                                            DecimalFormat df = new DecimalFormat("#.00");
                                            paper.setLastScore(df.format(score));
                                        } catch (NumberFormatException e) {
                                            paper.setLastDoneTime("0");
                                            paper.setLastScore("0.00%");
                                            LogUtil.error("PointTestExam", e.toString());
                                        }
                                    } else {
                                        paper.setLastDoneTime("0");
                                        paper.setLastScore("0.00%");
                                    }

                                    // optString gives "" for a missing value, which Float.valueOf
                                    // rejects. The catch then skips what is left, so a bad score
                                    // leaves both values unset, while a bad splitScore leaves only
                                    // score set.
                                    try {
                                        paper.setChapterName(Float.valueOf(questionJson.optString("score")));//score
                                        paper.setSplitScore(Float.valueOf(questionJson.optString("splitScore")));//splitScore
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // A missing optionList also aborts the whole response. An
                                    // empty one gives the question no options.
                                    JSONArray answerItems = questionJson.getJSONArray("optionList");
                                    int answerSize = answerItems.length();
                                    ArrayList<AnswerItem> list = new ArrayList<>();
                                    for (int k = 0; k < answerSize; k++) {
                                        AnswerItem item = new AnswerItem();
                                        JSONObject optionJson = answerItems.getJSONObject(k);
                                        item.setAnswer(optionJson.optString("quesOption"));//quesOption
                                        // Option sequence is stored through setScore and quesValue
                                        // through setAnalysis.
                                        item.setScore(optionJson.optInt("sequence"));//sequence
                                        item.setAnalysis(optionJson.optString("quesValue"));//quesValue
                                        list.add(item);
                                    }
                                    paper.setAnswerItems(list);
                                    questionIds.add(paper.getPaperId());
                                    questionsMap.put(paper.getPaperId(), paper);
                                    papers.add(paper);
                                }
                                // onDismiss is called before the player check, so it runs even
                                // when an attached player stops the new papers from being shown.
                                if (listener != null) listener.onDismiss();
                                if (!isPlayerActive()) {
                                    player = new PointTestPlayer(activity, papers, cwareId);
                                    player.setListener(listener);
                                    ViewGroup attachTarget = (ViewGroup) activity
                                            .findViewById(R.id.fl_player_layout);
                                    player.attachTo(attachTarget);
                                    player.setTitle(pointTest.getName());
                                    // bindPointTest gets this manager and the test, so the player can
                                    // report back, for example through submitPointTestResult.
                                    player.bindPointTest(PointTestManager.this, pointTest);
                                }
                            }
                        } else {
                            // getString throws when msg is absent, so no toast appears then. An
                            // empty msg shows the fallback text.
                            String msg = jsonObject.getString("msg").toString();
                            if (StringUtil.isNotEmpty(msg)) {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "暂无试题", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String message = volleyError.getMessage();
                        LogUtil.debug("url", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            BaseApplication.getInstance().addRequest(request);
        }
    }

    /**
     * Posts the answers of one test, with questionInfo sent unchanged as questionsInfo. The
     * currentTest parameter, not the field, supplies testID and pointOpenType. The pkey hashes
     * user id, testId, "1", version, time, PERSONAL_KEY3 and sign key. The response is only
     * logged, and nothing reaches the listener.
     */
    public void submitPointTestResult(PointTest currentTest, String questionInfo) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            Properties prop = ConfigManager.instance().getProperties();
            String url = prop.getProperty("examapi") + "/mapi/classroom/versionm/record/savePointTestQzResult";

            // Parameters are added to the map that req.getParams() returns after the request is built.
            // They must be in place before the request is queued below.
            PostStringRequest req = new PostStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        LogUtil.debug("url", response);
                        json.optInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String message = volleyError.getMessage();
                        LogUtil.debug("url", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                Map<String, String> map = req.getParams();
                String currentDateTime = DateUtil.formatDateTime(new Date());
                String ltime = AppPreferences.getInstance().getLastTime();
                String signKey = AppPreferences.getInstance().getSignKey();
                String userId = UserSession.getUid();
                String version = DeviceInfo.getVersionName(activity);
                // 加密串
                String pkeyStr = userId + currentTest.getTestId() + "1" + version + currentDateTime + prop.getProperty("PERSONAL_KEY3") + signKey;
                String pkey = Md5Util.md5Utf8(pkeyStr);
                map.put("userID", userId);
                map.put("cwID", cwareId);
                map.put("testID", currentTest.getTestId());
                map.put("pointOpenType", currentTest.getOpenType());
                // siteCourseID is the stored board id of the manager's courseware, not a value
                // taken from the test.
                map.put("siteCourseID", CourseCwareDao.getBoardId(cwareId));
                map.put("questionsInfo", questionInfo);
                map.put("pkey", pkey);
                map.put("ltime", ltime);
                map.put("time", currentDateTime);
                map.put("version", version);
                map.put("platformSource", "1");
                map.put("random", String.valueOf(new Random().nextLong()));

            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
            BaseApplication.getInstance().addRequest(req);
        }
    }

    /**
     * 收藏错题
     */
    protected void saveErrorQuestions(
            final ArrayList<QuestionResult> errorQuestionIDs) {
        // Null or empty input sends nothing; this check runs before the network check.
        if (errorQuestionIDs == null || errorQuestionIDs.isEmpty()) return;

        if (NetworkUtil.isNetworkAvailable(activity)) {
            Properties prop = ConfigManager.instance().getProperties();

            String domain = prop.getProperty("examapi");
            // The path comes from the EXAM_QZ_SAVE_ERROR_QUESTIONS property, appended to the
            // examapi host.
            String url = domain + prop.getProperty("EXAM_QZ_SAVE_ERROR_QUESTIONS");

            PostStringRequest request = new PostStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (StringUtil.isNotEmpty(response)) {
                        try {
                            JSONObject dataJson = new JSONObject(response);
                            String msg = dataJson.optString("msg");
                            LogUtil.info("PointTestExam", msg);
                            int code = dataJson.optInt("code");
                            // Only a code other than 1 shows the failure toast. Success and
                            // network errors show nothing.
                            if (code != 1) {
                                ToastUtil.show(activity, "收藏失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String message = volleyError.getMessage();
                        LogUtil.debug("url", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                Map<String, String> map = request.getParams();
                String currentDateTime = DateUtil.formatDateTime(new Date());
                String ltime = AppPreferences.getInstance().getLastTime();
                String signKey = AppPreferences.getInstance().getSignKey();
                String version = DeviceInfo.getVersionName(activity);
                String random = String.valueOf(new Random().nextLong());
                String errorQuestionJson = buildErrorJson(errorQuestionIDs);
                String privateKey = AppPreferences.getInstance().getPrivateKey();

                // This pkey uses the stored private key rather than PERSONAL_KEY3, and hashes the
                // same errors JSON that is sent as errorQuestions. The body must therefore match
                // what was signed.
                String pkeyStr = UserSession.getUid() + errorQuestionJson
                        + "1" + version + currentDateTime
                        + privateKey + signKey;

                String pkey = Md5Util.md5Utf8(pkeyStr);
                map.put("pkey", pkey);
                map.put("ltime", ltime);
                map.put("time", currentDateTime);
                map.put("platformSource", "1");
                map.put("version", version);
                map.put("userID", UserSession.getUid());
                map.put("errorQuestions", errorQuestionJson);
                // Reads the currentTest field through getBizType, so the value is 1, 2 or 3.
                map.put("bizType", currentTest.getBizType() + "");
                map.put("random", random);
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
            BaseApplication.getInstance().addRequest(request);
        }
    }

    /**
     * Serialises answer results as {"questions":[…]}, each entry holding questionID, userAnswer,
     * rightAnswer, userScore, splitScore, quesType and score, where score is taken from
     * getMaxScore. An empty list gives {"questions":[]}. A null list throws inside the try, which
     * is caught, so the result is {}.
     */
    public static String buildResultJson(ArrayList<QuestionResult> resultList) {
        JSONObject resultObj = new JSONObject();
        JSONArray questionArray = new JSONArray();
        try {
            for (QuestionResult quest : resultList) {
                JSONObject questionObj = new JSONObject();
                questionObj.put("questionID", quest.getQuestionId());
                questionObj.put("userAnswer", quest.getUserAnswer());
                questionObj.put("rightAnswer", quest.getRightAnswer());
                questionObj.put("userScore", quest.getUserScore());
                questionObj.put("score", quest.getMaxScore());
                questionObj.put("splitScore", quest.getSplitScore());
                questionObj.put("quesType", quest.getQuesType());
                questionArray.put(questionObj);
            }
            resultObj.put("questions", questionArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * Builds {"errors":[…]} for saveErrorQuestions. siteCourseID is looked up once and shared by
     * every entry, and each entry also carries the question id, the user answer and recordID set
     * to the current test's id. It reads the currentTest field, so loadQuestions must have set it
     * first.
     */
    public String buildErrorJson(ArrayList<QuestionResult> resultList) {
        JSONObject resultObj = new JSONObject();
        JSONArray questionArray = new JSONArray();
        String siteCourseId = CourseCwareDao.getBoardId(cwareId);
        try {
            for (QuestionResult quest : resultList) {
                JSONObject questionObj = new JSONObject();
                questionObj.put("siteCourseID", siteCourseId);
                questionObj.put("questionID", quest.getQuestionId());
                questionObj.put("userAnswer", quest.getUserAnswer());
                questionObj.put("recordID", currentTest.getTestId());
                questionArray.put(questionObj);
            }
            resultObj.put("errors", questionArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * Set this before loadQuestions, since a new player takes the listener held at the moment it
     * is created.
     */
    public void setListener(PointTestCallback listener) {
        this.listener = listener;
    }

    public String getCwareId() {
        return cwareId;
    }
}
