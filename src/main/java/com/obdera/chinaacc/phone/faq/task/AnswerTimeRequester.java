/*
 * Fetches the answer time and class type for a board with a signed POST, and passes the result to
 * an AnswerTimeCallback as a map with the keys "reCallTime" and "classType". requestAnswerTime
 * builds a Volley StringRequest, fills its header map with the user, time, version and an MD5 pkey
 * signature, then queues it on the application's request queue. The response listener parses the
 * JSON reply: code "1" reports the server values, code "101" gets a new token and starts over, and
 * every other case, including parse and network errors, reports "24" and "-101".
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取问答时间
 */
public class AnswerTimeRequester {

    private FaqRequest api;
    private Context context;
    /**
     * Receives each reported map; the header-failure branch below reports the defaults without
     * returning, so the request is still queued after it.
     */
    private AnswerTimeCallback callback;

    public AnswerTimeRequester(Context context, AnswerTimeCallback callback) {
        api = new FaqRequest();
        this.context = context;
        this.callback = callback;
    }

    /**
     * boardId is sent both as the boardID header and inside the signature. It is final so the
     * token-refresh callback can start the same request again with it.
     */
    public void requestAnswerTime(final String boardId) {

        // One map per call, shared by every listener of that call; each path puts both keys before
        // calling the callback.
        final Map<String, String> result = new HashMap<String, String>();

        String url = api.getAuditTimeUrl();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // getString throws JSONException when "code" is missing, so such a reply falls
                    // into the catch block and reports the defaults.
                    String code = jsonObject.getString("code");
                    LogUtil.info("AuidTimeRequest", code);
                    // Code "101" means the token must be refreshed, after which the same request
                    // is sent again. Other codes report the default values.
                    if ("1".equals(code)) {
                        // getJSONObject throws when "answerHour" is absent, so a code "1" reply
                        // without it also reports the defaults; optString gives "" for a missing
                        // inner field.
                        JSONObject answerHour = jsonObject.getJSONObject("answerHour");
                        String time = answerHour.optString("answerTime");
                        String classType = answerHour.optString("classType");
                        result.put("reCallTime", time);
                        result.put("classType", classType);
                        callback.onResult(result);
                    } else if ("101".equals(code)) {

                        // The retry is a fresh call with its own result map, and the callback is
                        // not called on this pass.
                        new TokenRefresher() {
                            @Override
                            public void onTokenReady() {
                                requestAnswerTime(boardId);
                            }
                        }.requestToken(context);
                    } else {
                        result.put("reCallTime", "24");
                        result.put("classType", "-101");
                        callback.onResult(result);
                    }
                } catch (JSONException e) {
                    // 解析异常，使用默认值
                    result.put("reCallTime", "24");
                    result.put("classType", "-101");
                    callback.onResult(result);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 网络出错，使用默认值
                result.put("reCallTime", "24");
                result.put("classType", "-101");
                callback.onResult(result);
            }
        }) {
            // Per-request map returned by getHeaders, so entries put into it before queueing are
            // sent with the request.
            private final Map<String, String> headers = new HashMap<String, String>();

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        try {
            // This edits the map that the request will send, because getHeaders of this
            // request returns its own map.
            Map<String, String> headers = request.getHeaders();
            String sessionKey = AppPreferences.getInstance().getSessionKey();
            String ltime = AppPreferences.getInstance().getLtime();
            String version = DeviceInfo.getVersionName(context);
            String time = DateUtil.formatDateTime(new Date());
            Properties props = ConfigManager.getInstance().getProperties();
            String key = props.getProperty("PERSONAL_KEY3");
            // The signature is the MD5 of uid, boardId, time, "1", version, the PERSONAL_KEY3
            // property and the session key, joined in that order. The time and "1" values are the
            // same ones sent in the time and platformSource headers, so the two must stay in step.
            String pkeyString = Md5Util.md5Utf8(UserSession.getUid() + boardId + time + "1" + version + key + sessionKey);
            headers.put("ltime", ltime);
            headers.put("boardID", boardId);
            headers.put("pkey", pkeyString);
            headers.put("platformSource", "1");
            headers.put("time", time);
            headers.put("userID", UserSession.getUid());
            headers.put("version", version);
        } catch (AuthFailureError e) {
            e.printStackTrace();
            // 获取请求头失败，使用默认值
            result.put("reCallTime", "24");
            result.put("classType", "-101");
            callback.onResult(result);
        }

        // Reached on every path, including after the header-failure branch.
        BaseApplication.getInstance().addRequest(request);
    }

    public interface AnswerTimeCallback {

        void onResult(Map<String, String> result);
    }

}
