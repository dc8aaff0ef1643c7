/*
 * Uploads stored course-viewing records in one POST and marks those same records as synced once
 * the server answers with code "1". syncCourseRecords reads the unsynced list from HistoryDao and
 * has ExamApiParams turn it into parameters. It appends them to a URL made from the "examapi" base
 * and the COURSE_SAVE_VIDEO_TIME_POSITION path, then queues the request on the application's
 * shared Volley queue. The outcome arrives later on the listener callbacks, and nothing is
 * returned to the caller.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class CourseRecordSync {

    /**
     * Turns the record list into request parameters; it is created once per instance in the
     * constructor.
     */
    private ExamApiParams examHelper;
    private Context context;
    private String tag = "Sync";

    public CourseRecordSync(Context context) {
        this.context = context;
        examHelper = new ExamApiParams(context);
    }

    public void syncCourseRecords() {
        List<Map<String, String>> videoList = HistoryDao.listUnsyncedGongJian();
        // A null or empty list sends no request and only logs.
        if (videoList != null && videoList.size() != 0) {
            Map<String, String> params = examHelper.buildVideoListParams(videoList);
            Properties properties = ConfigManager.getInstance().getProperties();
            String url = properties.getProperty("examapi") + properties.getProperty("COURSE_SAVE_VIDEO_TIME_POSITION");
            // The parameters go into the URL's query string, not the POST body, because this
            // StringRequest does not override getParams().
            url = StringUtil.buildUrl(url, params);
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Only code "1" counts as success. Any other code logs the
                                    // server's msg and leaves the records unsynced, so the next
                                    // call sends them again.
                                    if ("1".equals(json.optString("code"))) {
                                        LogUtil.verbose(tag, "共建听课记录同步成功");
                                        // Marks the list that was captured when the request was
                                        // built.
                                        HistoryDao.markGongJianSynced(videoList);
                                    } else {
                                        LogUtil.verbose(tag, json.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.verbose(tag,
                                    "共建接口同步失败，" + error.toString());
                        }
                    });
            BaseApplication.getInstance().getRequestQueue().add(request);
        } else {
            LogUtil.info(tag, "没有共建数据");
        }

    }
}
