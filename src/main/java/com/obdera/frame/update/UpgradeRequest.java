/*
 * Builds the update-check GET request, queues it, and turns every outcome into exactly one
 * UpdateListener call. The query carries the app key, uid, current version name, a timestamp and
 * pkey. pkey is an MD5 of the version name, the same timestamp and a fixed suffix. A response with
 * code "1" is parsed into UpdateInfo; anything else, including parse and network errors, becomes
 * onNoUpdate.
 */
package com.obdera.frame.update;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeRequest {

    private final String url = "http://manage.mobile.example/analysisApi/upgrade/constraintUpgradeNew.shtm";

    public UpgradeRequest() {
    }

    public void requestUpdate(String uid, final UpdateListener listener) {
        // The time string is formatted once and reused for both pkey and the time parameter. Two
        // separate calls could fall on different seconds and make them disagree.
        String date = DateUtil.formatDateTime(new Date());
        String versionNumber = DeviceInfo.getVersionName(BaseApplication.context);
        String pkey = Md5Util.md5Utf8(versionNumber + date + "PKEY_SALT_PLACEHOLDER");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", DeviceInfo.getAppKey(BaseApplication.context));
        params.put("pkey", pkey);
        params.put("time", date);
        params.put("uid", uid);
        params.put("versioncode", versionNumber);
        String reqUrl = StringUtil.buildUrl(url, params);
        StringRequest request = new StringRequest(Request.Method.GET, reqUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code "1" is treated as a result. Any other value, or a missing
                            // code (optString returns empty), leads to onNoUpdate.
                            if (jsonObject.optString("code").equals("1")) {
                                UpdateInfo updateInfo = UpdateParser.parse(jsonObject);
                                listener.onUpdateFound(updateInfo);
                            } else {
                                listener.onNoUpdate();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is treated as no update, so the
                            // listener is still called once.
                            e.printStackTrace();
                            listener.onNoUpdate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onNoUpdate();
            }
        });

        // The request goes out only after it is added to the application's queue.
        BaseApplication.getInstance().addRequest(request);
    }
}
