/*
 * Builds signed requests to the course API for personal settings. loadStateAndType sends a Volley
 * GET whose query carries an MD5 pkey over "1", the app version, a date-time stamp, the stored
 * user id and a configured key. When the code is "1", it refills the caller's state and type lists
 * from the response's stateAndType JSON. buildRequestUrl only assembles a signed URL for a given
 * state and type, using a date-only stamp and a different order in the hash, and leaves sending to
 * its caller. The handler gets 2000 on success and 20001 on another code, a JSON error or a
 * network error.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.profile.OptionItem;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context for version lookup, the handler that receives result codes, and the two lists
 * it fills in place.
 */
public class PersonalRequest {
    private Context context;
    private Handler handler;
    private List<OptionItem> stateList;
    private List<OptionItem> typeList;

    /**
     * The lists are kept by reference and cleared and refilled in place, so the caller sees the
     * new items in its own lists.
     */
    public PersonalRequest(Context context, Handler handler, List<OptionItem> stateList, List<OptionItem> typeList) {
        this.context = context;
        this.handler = handler;
        this.stateList = stateList;
        this.typeList = typeList;
    }


    /**
     * 加载状态和类型
     */
    public void loadStateAndType() {
        // 封装参数
        String version = DeviceInfo.getVersion(context);
        String time = DateUtil.formatDateTime(new Date());
        String personalKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
        // Hash order is "1", version, date-time, user id, key; the server must concatenate in the
        // same order.
        String pkey = Md5Util.md5Utf8("1" + version + time + AppPreferences.getInstance().getUserId() + personalKey);

        Map<String, String> param = new HashMap<String, String>();
        param.put("ltime", AppPreferences.getInstance().getLtime());
        param.put("pkey", pkey);
        param.put("platformSource", "1");
        param.put("time", time);
        param.put("version", version);
        // 生成地址
        String url = StringUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
                        + ConfigManager.getInstance().getProperties().getProperty("USER_COUPON_INFO"), param);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String resultCode = result.optString("code");
                    if (resultCode.equals("1")) {
                        // Sent before the lists are filled, but if the handler runs on the thread
                        // delivering this callback, the message is handled only after the lists
                        // are complete.
                        handler.sendEmptyMessage(2000);
                        stateList.clear();
                        typeList.clear();

                        String stateAndTypeStr = result.optString("stateAndType");
                        // stateAndType is a JSON string parsed a second time; when it is absent,
                        // optString gives "" and the parse throws, which ends in 20001.
                        JSONObject stateAndType = new JSONObject(stateAndTypeStr);
                        // getJSONArray throws if either array is missing, which also sends 20001.
                        JSONArray stateArray = stateAndType.getJSONArray("state");
                        JSONArray typeArray = stateAndType.getJSONArray("type");
                        if (stateArray.length() > 0) {
                            for (int i = 0; i < stateArray.length(); i++) {
                                JSONObject option = stateArray.getJSONObject(i);
                                OptionItem item = new OptionItem();
                                // Each option maps key to label and value to value; missing fields
                                // become empty strings.
                                item.setLabel(option.optString("key"));
                                item.setValue(option.optString("value"));
                                stateList.add(item);

                            }
                        }
                        if (typeArray.length() > 0) {
                            for (int i = 0; i < typeArray.length(); i++) {
                                JSONObject option = typeArray.getJSONObject(i);
                                OptionItem item = new OptionItem();
                                item.setLabel(option.optString("key"));
                                item.setValue(option.optString("value"));
                                typeList.add(item);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(20001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(20001);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(20001);
            }
        });
        // Nothing is sent until the request is queued here on the application's request queue.
        BaseApplication.getInstance().addRequest(request);
    }

    /**
     * 生成请求地址
     */
    public String buildRequestUrl(String state, String type) {
        // 封装参数
        Map<String, String> param = new HashMap<String, String>();
        String personalKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
        // Date only, unlike the date-time stamp in loadStateAndType.
        String time = DateUtil.formatDate(new Date());
        // The uid comes from UserSession here, not from AppPreferences.
        String uid = UserSession.getUid();
        String version = DeviceInfo.getVersion(context);
        // Hash order here is "1", date, uid, version, key, which differs from loadStateAndType.
        String pkey = Md5Util.md5Utf8("1" + time + uid + version + personalKey);

        // The state and type are sent under the names param1 and param2.
        param.put("param1", state);
        param.put("param2", type);
        param.put("pkey", pkey);
        param.put("platformSource", "1");
        param.put("time", time);
        param.put("uid", uid);
        param.put("version", version);
        String url = StringUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
                + ConfigManager.getInstance().getProperties().getProperty("USER_COUPON_COWER"), param);
        LogUtil.debug("request", url);
        return url;
    }
}
