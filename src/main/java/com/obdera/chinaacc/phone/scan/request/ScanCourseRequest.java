/*
 * Fetches the course videos linked to a scanned point and reports the outcome to a ScanCallback as
 * an Android Message. The caller creates the object with a callback, calls setParams, then calls
 * sendRequest. sendRequest builds a GET request from configured URL parts, fills its parameter map
 * with a signed set of values, and queues it on the application's Volley queue. The listener
 * parses the reply into a ScanCwareGroup. As a side effect, parsing also writes the video count
 * and the bought state into AppPreferences.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanCware;
import com.obdera.chinaacc.phone.scan.model.ScanCwareGroup;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描获取相关课程
 *
 */
public class ScanCourseRequest {

    /**
     * Receives every result. When it is null, responses are still parsed, including the preference
     * writes, but nothing is reported.
     */
    private ScanCallback callback;
    /**
     * These are set only by setParams. guid and pointId feed both the parameters and the pkey
     * digest, while boardId is used only during parsing, to mark a point as bought.
     */
    private String pointId, boardId, guid;

    public ScanCourseRequest(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before sendRequest. Otherwise the fields are null, and string concatenation
     * puts the text "null" into the digest and the parameters.
     */
    public void setParams(String pointId, String boardId, String guid) {
        this.pointId = pointId;
        this.boardId = boardId;
        this.guid = guid;
    }

    /**
     * 发送请求
     */
    public void sendRequest() {
        // 拼接请求地址
        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("examapi");
        String path = ConfigManager.getInstance().getProperties().getProperty("SCAN_CWAREINFO");//相关课程视频列表
        // This is plain concatenation, so the configured path must carry any separator the base
        // URL lacks.
        String url = baseUrl + path;

        // 请求
        PostStringRequest request = new PostStringRequest(PostStringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ScanCwareGroup result = parseResponse(response);
                        if (null != callback) {
                            Message msg = Message.obtain();
                            // A null result covers a code other than 1, malformed JSON and any
                            // other parse exception. All of these are reported as what -1, while
                            // transport failures use -2 below.
                            if (null == result) {
                                msg.what = -1;
                            } else {
                                msg.what = 0;
                                msg.arg1 = 1000;
                                msg.obj = result;
                            }
                            callback.handleResult(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (null != callback) {
                    Message msg = Message.obtain();
                    // This is a Volley-level failure; nothing is parsed and msg.obj stays empty.
                    msg.what = -2;
                    callback.handleResult(msg);
                }
            }
        });

        try {
            // The map returned by getParams is filled in place before the request is queued. If
            // getParams throws AuthFailureError, none of these parameters are added, but the
            // request is still queued.
            Map<String, String> params = request.getParams();

            // One timestamp string is used both in the digest and as the "time" parameter, so the
            // two always match.
            String time = DateUtil.formatDateTime(new Date());
            // The digest covers uid, guid, pointId and time, followed by the configured key, in
            // that order. The key itself is not sent as a parameter.
            String pkey = Md5Util.md5Utf8(UserSession.getUid() + guid + pointId + time
                    + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));

            params.put("uid", UserSession.getUid());
            params.put("guid", guid);
            params.put("pointidStr", pointId);
            params.put("platformSource","1");
            params.put("version", AppInfo.getPackageInfo(BaseApplication.appContext).versionName);
            params.put("time", time);
            params.put("pkey", pkey);

            LogUtil.debug("ScanCourseRequest", StringUtil.buildUrl(url, params));

        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }

        // 加入请求队列
        BaseApplication.getInstance().getRequestQueue()
                .add(request);

    }


    /**
     * Returns a group only when the reply's code is 1; any other code or any exception yields
     * null. For example, {"code":1,"videocount":5} without a cwareList gives a group with total
     * count 5 and an empty list.
     */
    private ScanCwareGroup parseResponse(String response) {
        ScanCwareGroup cwareGroup = null;
        List<ScanCware> cwareList = new ArrayList<ScanCware>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (1 == jsonObject.optInt("code")) {
                ScanCwareGroup group = new ScanCwareGroup();
                group.setTotalCount(jsonObject.optInt("videocount"));
                // This is written to preferences as soon as the header is read. The stored count
                // is therefore updated even if a later entry throws and the method returns null.
                AppPreferences.getInstance().setScanCourseVideoCount(group.getTotalCount());
                // The cwarecount value is kept in the page index field, and skipurl is kept in the
                // message field.
                group.setPageIndex(jsonObject.optInt("cwarecount"));
                group.setMessage(jsonObject.optString("skipurl"));
                JSONArray array = jsonObject.optJSONArray("cwareList");
                if (null != array) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // Entries that are not objects are skipped. Missing keys read as 0 or ""
                        // through optInt and optString.
                        if (null != json) {
                            ScanCware cware = new ScanCware();
                            cware.setCwareImg(json.optString("cwareImg"));
                            cware.setRowNum(json.optInt("rownum"));
                            cware.setVideoID(json.optInt("VideoID"));
                            cware.setInnerCwareID(json.optInt("innerCwareID"));
                            cware.setTeacherList(json.optString("TeacherList"));
                            cware.setVideoLen(json.optInt("VideoLen"));
                            cware.setIsMobileClass(json.optInt("IsMobileClass"));
                            cware.setVideoName(json.optString("VideoName"));
                            cware.setCYearName(json.optString("CYearName"));
                            cware.setPointID(json.optInt("pointID"));
                            cware.setCwareHomeName(json.optString("cwareHomeName"));
                            cware.setTimeStart(json.optString("timeStart"));

                            int payStatus = json.optInt("paystas");//1表示已购买
                            // Only a paystas of exactly 1 marks the video as bought. For each such
                            // entry, the request's boardId is recorded in preferences, not any
                            // value from the entry itself.
                            if (1 == payStatus) {
                                cware.setBuy(true);
                                AppPreferences.getInstance().setConfigQuestPointIsBuy(boardId);
                            }

                            cwareList.add(cware);
                        }
                    }
                }
                group.setCwareList(cwareList);
                // Assigned last, so an exception thrown anywhere above leaves the return value
                // null.
                cwareGroup = group;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("QuestionAnalysisRequest", e.toString());
        }

        return cwareGroup;
    }

}
