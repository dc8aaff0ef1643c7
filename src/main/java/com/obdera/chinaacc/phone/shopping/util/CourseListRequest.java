/*
 * Volley GET request that fetches the courses of one major and groups them by subject. getUrl
 * builds a signed query each time it is called, with an MD5 over the major id, user id, platform,
 * version, time, session key and a key chosen by domain. Volley parses the JSON reply into
 * CategoryGroup objects in parseNetworkResponse, and deliverResponse hands the list to the
 * listener. A reply whose code is not 1 gives an empty list, a missing course array gives null,
 * and a body that cannot be read as JSON becomes a Volley error.
 */
package com.obdera.chinaacc.phone.shopping.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.model.CategoryGroup;
import com.obdera.chinaacc.phone.shopping.model.CourseInfo;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取专业，子专业，分类教程（课程）
 */
public class CourseListRequest extends Request<List<CategoryGroup>> {
    private String majorId;
    private String version;
    private String uid;
    private List<CategoryGroup> courseList;
    private Response.Listener<List<CategoryGroup>> listener;

    public CourseListRequest(String version,
                             String majorId,
                             Response.Listener<List<CategoryGroup>> listener,
                             Response.ErrorListener errListener) {
        // The address passed here is empty because getUrl is overridden and builds the full one on
        // demand.
        super(Method.GET, "", errListener);
        this.majorId = majorId;
        this.version = version;
        this.listener = listener;
        // The user id is captured when the request is built, not when it is sent.
        this.uid = UserSession.getUid();
    }

    @Override
    public String getUrl() {
        String appKey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLastLoginTime();
        String time = DateUtil.formatDateTime(new Date());
        // A null or empty uid is sent as an empty string, and the same empty string goes into the
        // signature.
        if (!StringUtil.isNotEmpty(uid)) {
            uid = "";
        }
        // The parts are joined with no separator in this fixed order; the "1" equals the
        // platformSource value and time is the same string sent as the time parameter.
        String pkey = Md5Util.md5Utf8(majorId + uid + "1"
                + version + time + appKey + getSignKey());
        Map<String, String> params = new HashMap<>();
        params.put("courseEduID", String.valueOf(majorId));
        params.put("ltime", ltime);
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("uid", uid);
        params.put("version", version);
        // A fresh random number makes every built address differ, even for the same major within
        // the same second.
        params.put("random", String.valueOf(new Random().nextLong()));
        // The base address is the courseapi property followed by the path property, both read from
        // the app configuration.
        String courseListApi = ConfigManager.getInstance().getConfig().getProperty(
                "courseapi") +
                ConfigManager.getInstance().getConfig().getProperty("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID");
        return StringUtil.buildUrl(courseListApi, params);
    }

    protected void notifySuccess(List<CategoryGroup> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<List<CategoryGroup>> parseNetworkResponse(NetworkResponse response) {
        try {
            // With a null response courseList keeps its previous value, which is null until a
            // parse has run.
            if (response != null) {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                JSONObject jsonObj = toJsonObject(jsonString);
                // If the body is not valid JSON, toJsonObject returns null and parseCourseList
                // fails on it with an exception that the catch below turns into an error response.
                courseList = parseCourseList(jsonObj);
            }
            return Response.success(courseList, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    private List<CategoryGroup> parseCourseList(JSONObject jsonobj) {
        List<CategoryGroup> list = new ArrayList<>();
        try {
            // optInt gives 0 when code is absent, so a reply without it yields an empty list.
            int code = jsonobj.optInt("code");
            if (code == 1) {
                // getJSONArray throws when the key is missing, and the catch at the end turns that
                // into a null result.
                JSONArray jsonArray = jsonobj.getJSONArray("courseList");
                if (null != jsonArray) {
                    if (null != jsonArray && jsonArray.length() > 0) {
                        String lastSubjectID = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoryGroup group;
                            JSONObject jsonItem;
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            if (jsonObject != null) {
                                group = new CategoryGroup();
                                String subjectID = jsonObject.optString("eduSubjectID", "");
                                // 与上一条专业相同时不再重复分组
                                if (!lastSubjectID.equals(subjectID)) {
                                    String eduSubjectName = jsonObject.optString("EduSubjectName", "");
                                    group.setSubtitle(subjectID);
                                    group.setTitle(eduSubjectName);
                                    List<CourseInfo> childitem = new ArrayList<>();
                                    // For a new subject this inner pass scans the whole array and
                                    // collects every entry with that id, so subjects A, A, B give
                                    // group A with two courses and group B with one; the second A
                                    // is skipped because it matches lastSubjectID.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        jsonItem = (JSONObject) jsonArray.get(j);
                                        String eduSubjectID = jsonItem.optString("eduSubjectID",
                                                "");
                                        if (eduSubjectID.equals(subjectID)) {
                                            CourseInfo item = new CourseInfo();
                                            // Missing keys default to an empty string, except
                                            // recruitYear and monthId, which default to "--".
                                            item.setCourseId(jsonItem.optString("CourseEduID", ""));
                                            item.setImageUrl(jsonItem.optString("SelEduSubjectName", ""));
                                            item.setTeacher(jsonItem.optString("mobileTitle", ""));
                                            item.setStartTime(jsonItem.optString("courseid", ""));
                                            item.setRemark(jsonItem.optString("price", ""));
                                            item.setCourseName(jsonItem.optString("eduSubjectID", ""));
                                            item.setEndTime(jsonItem.optString("payFlag", ""));
                                            item.setDescription(jsonItem.optString("recruitYear", "--"));
                                            item.setStatus(jsonItem.optString("monthId", "--"));
                                            childitem.add(item);
                                        }
                                    }
                                    group.setItems(childitem);
                                    list.add(group);
                                }
                                // Updated for every non-null entry, including skipped ones, so
                                // only a run of equal neighbours is merged.
                                lastSubjectID = subjectID;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    private JSONObject toJsonObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the signing key by comparing BaseApplication.domain with a list of known values; the
     * first branch reads the key from AppPreferences, the others use fixed strings.
     */
    public static String getSignKey() {
        String key = "DEFAULT_SIGN_KEY";
        // domain is compared by its text, so one built at runtime matches too. Any other domain
        // falls back to the default key.
        if ("@site-a.example".equals(BaseApplication.domain)) {
            key = AppPreferences.getInstance().getPrivateKey();
        } else if ("@site-b.example".equals(BaseApplication.domain)) {// 法律
            key = "LAW_SIGN_KEY";
        } else if ("@site-c.example".equals(BaseApplication.domain)) {// 自考
            key = "SELF_STUDY_SIGN_KEY";
        } else if ("@site-d.example".equals(BaseApplication.domain)) {// 建筑
            key = "DEFAULT_SIGN_KEY";
        } else if ("@site-e.example".equals(BaseApplication.domain)) {// 医学
            key = "MEDICAL_SIGN_KEY";
        } else if ("@site-f.example".equals(BaseApplication.domain)) {// 高考
            key = "EXAM_SIGN_KEY";
        } else if ("@site-g.example".equals(BaseApplication.domain)) {// 外贸
            key = "TRADE_SIGN_KEY";
        } else if ("@site-h.example".equals(BaseApplication.domain)) {
            key = "SITE_H_SIGN_KEY";
        } else if ("@site-i.example".equals(BaseApplication.domain)) {// 初级会计
            key = "JUNIOR_ACCOUNTING_SIGN_KEY";
        }
        return key;
    }

    @Override
    protected void deliverResponse(List<CategoryGroup> response) {
        // Volley calls this on the main thread, and notifySuccess drops the result when no
        // listener was given.
        notifySuccess(response);
    }

}
