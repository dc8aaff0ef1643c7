/*
 * Uploads the list HistoryDao.listRecentUnsynced14Days returns for the current user and marks it
 * synced when the server replies with code "1". syncLearningRecords fetches the list and delegates
 * to uploadLearningHistory. That method builds a PostStringRequest to the "courseapi" base plus
 * the save-history path and fills its parameter map with the history JSON, times, version and an
 * MD5 signature. It then queues the request under the "SYNC" tag.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningHistorySync {

    private Context context;
    /**
     * Read once at construction and used for both the URL and the PERSONAL_KEY3 signing key.
     */
    private Properties properties;

    public LearningHistorySync(Context context) {
        this.context = context;
        this.properties = ConfigManager.getInstance().getProperties();
    }

    public void syncLearningRecords() {
        List<CourseInfo> list = HistoryDao.listRecentUnsynced14Days(UserSession.getUid());
        // A null or empty list sends no request.
        if (list != null && list.size() > 0) {
            uploadLearningHistory(list);
        } else {
            LogUtil.info("SYNC", "没有听课数据");
        }
    }

    /**
     * Public, so callers can pass their own list. That list is marked synced only on a code "1"
     * reply.
     */
    public void uploadLearningHistory(List<CourseInfo> history) {
        String url = properties.getProperty("courseapi") + properties.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
        PostStringRequest request = new PostStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.info("TAG", "学习纪录提交成功\n");
                // An empty or unparseable body leaves the history unsynced. A body without "code"
                // does the same, because getString throws JSONException and control lands in the
                // catch.
                if (StringUtil.isNotEmpty(response)) {
                    String code;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        code = jsonObject.getString("code");
                        if ("1".equals(code)) {
                            HistoryDao.markSynced(history);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error("SYNC", "学习纪录提交失败" + error.toString());
            }
        });
        try {
            // Parameters are written into the map that request.getParams() returns, so they must be added
            // before the request is queued.
            Map<String, String> params = request.getParams();
            // Computed once because the same value is sent as "time" and mixed into the signature,
            // so the two must match.
            String pTime = DateUtil.formatDate(new Date());
            String timeStamp = AppPreferences.getInstance().getTimestamp();
            String atKey = AppPreferences.getInstance().getToken();
            String json = HistoryDao.toJson(history);
            String version = DeviceInfo.getVersionName(context);
            // The signature is MD5 over history JSON + "1" + version + pTime + token +
            // PERSONAL_KEY3, in that order. The "1" and version are the same values sent as
            // platformSource and version, while the token and key themselves are not sent.
            params.put("pkey", Md5Util.md5Utf8(json + "1" + version + pTime + atKey + properties.getProperty("PERSONAL_KEY3")));
            // The stored timestamp goes out as "ltime" and is not part of the signature.
            params.put("ltime", timeStamp);
            params.put("time", pTime);
            params.put("history", json);
            params.put("platformSource", "1");
            params.put("version", version);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().addRequest(request, "SYNC");
    }

}
