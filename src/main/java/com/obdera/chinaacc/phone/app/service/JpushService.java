/*
 * Runs as a one-shot started service that fetches the current user's push tags from the course API
 * and registers them with JpushManager, using the user's uid as the alias. onCreate checks network
 * and login, then requestPushTags sends a signed request through the application's Volley queue.
 * The response listener passes parseTags output to applyTags, and the error listener applies an
 * empty set so the version tag is still registered. applyTags finishes in both branches by setting
 * the allowed push hours from the do-not-disturb preference, and both listeners then stop the
 * service.
 */
package com.obdera.chinaacc.phone.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.jpush.util.AppUtils;
import com.obdera.frame.jpush.util.JpushManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介: 获取用户的推送标签(根据uid)，以当前用户uid为别名设置极光推送标签，并设置推送时段
 */
public class JpushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service works only through startService and ends itself with
        // stopSelf.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = this.getApplicationContext();
        boolean isNetworkAvailable = NetworkUtil
                .isNetworkAvailable(applicationContext);
        // Without a network connection or a logged-in user there is nothing to request, so the
        // service stops at once and no tags or push hours are changed.
        if (!isNetworkAvailable || !UserSession.isLoggedIn()) {
            this.stopSelf();
            return;
        }

        requestPushTags(UserSession.getUid());
    }

    /**
     * 简介：请求标签
     */
    private void requestPushTags(String uid) {
        String apiAddress = ConfigManager.getInstance().getProperties()
                .getProperty("courseapi");
        String apiRest = ConfigManager.getInstance().getProperties()
                .getProperty("GET_PUSH_TAGS");
        // The endpoint is the courseapi base address joined to the GET_PUSH_TAGS path, both read
        // from the configuration properties.
        String url = apiAddress + apiRest;

        Map<String, String> keysMap = new HashMap<String, String>();
        // One timestamp is taken here and used both in the pkey hash and as the time parameter, so
        // the two always carry the same value.
        String now = DateUtil.formatDateTime(new Date());

        // pkey is the UTF-8 MD5 of uid, timestamp, the PERSONAL_KEY3 property and the stored
        // secret key, concatenated in that order; changing the order or any part changes the hash.
        String pk = Md5Util.md5Utf8(uid + now
                + ConfigManager.getInstance().getProperties().
                getProperty("PERSONAL_KEY3")
                + AppPreferences.getInstance().getSecretKey());

        keysMap.put("ltime", AppPreferences.getInstance().getLastLoginTime());
        keysMap.put("pkey", pk);
        keysMap.put("platformSource", "1");
        keysMap.put("userID", uid);
        keysMap.put("time", now);
        keysMap.put("version",
                DeviceInfo.getAppVersion(this.getApplicationContext()));

        // appendParams attaches the map as query parameters, and a StringRequest built with only a
        // URL issues a GET.
        final String requestUrl = StringUtil.appendParams(url, keysMap);
        Log.v("jpush", requestUrl);

        StringRequest myReq = new StringRequest(requestUrl,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        // An empty body returns early, so neither tags nor push hours are applied
                        // and the service is not stopped here.
                        if (TextUtils.isEmpty(response) || response == null)
                            return;
                        Log.v("jpush", response);
                        Set<String> tags = parseTags(response);
                        applyTags(tags);
                        Log.v("jpush", "jpush service over");
                        // 获得结果后关闭服务
                        JpushService.this.stopSelf();
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.v("jpush", error.toString());
                        // On a network or server error an empty set is applied, which still
                        // registers the alias with the VersionCode tag and updates the push hours.
                        Set<String> tags = new HashSet<String>();
                        applyTags(tags);
                        JpushService.this.stopSelf();
                    }
                });
        // The request is queued on the application's shared queue, and the listeners above run
        // later, after onCreate has returned.
        BaseApplication.getInstance().addRequest(myReq);
    }

    /**
     * 简介：解析请求标签返回的json信息
     * 
     * @param tagstr
     *            json信息
     */
    public static Set<String> parseTags(String tagstr) {
        // Returns an empty set unless code is 1 and tags is a non-empty array. Entries whose
        // trimmed text is empty are skipped, but kept entries are stored untrimmed, e.g.
        // {"code":1,"tags":["a"," ","b "]} gives {"a","b "}. A JSONException ends the loop and
        // returns whatever was collected before it.
        Set<String> tags = new HashSet<String>();
        try {

            JSONObject root = new JSONObject(tagstr);
            // A missing code counts as 0 and is treated as failure.
            int code = root.optInt("code", 0);
            if (code == 1) {
                JSONArray tagArray = root.optJSONArray("tags");
                if (tagArray != null) {
                    int tagCount = tagArray.length();
                    if (tagCount > 0) {
                        Object obj = null;
                        for (int i = 0; i < tagCount; ++i) {
                            obj = tagArray.get(i);
                            String tag = (String) obj;
                            if (!TextUtils.isEmpty(tag.trim())) {

                                tags.add(tag);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * 为用户应用标签
     * 
     * @param tags
     *            标签集合
     */
    private void applyTags(Set<String> tags) {
        // Callers in this class never pass null, so this branch handles every result. The
        // VersionCode tag is added to the given set itself, e.g. version code 35 adds
        // "VersionCode_35".
        if (tags != null) {
            // 增加版本号标签
            tags.add(String.format("VersionCode_%d", AppUtils
                    .getVersionCode(this.getApplicationContext())));
            // The alias is the current uid read again at this point, not the uid the request was
            // made with.
            JpushManager.getInstance().setAliasAndTags(
                    this.getApplicationContext(), UserSession.getUid(), tags);
        } else {// 为用户设置别名,不能为空
            Set<String> defaultTags = new HashSet<String>();
            defaultTags.add(String.format("VersionCode_%d", AppUtils
                    .getVersionCode(this.getApplicationContext())));
            JpushManager.getInstance().setAliasAndTags(
                    this.getApplicationContext(), UserSession.getUid(),
                    defaultTags);
        }
        // 更新推送时间段
        updatePushWindow();

        // 根据用户设置是否在22:00-8:00不打扰，进行设置推送窗口
    }

    /**
     * 更新推送时段
     */
    private void updatePushWindow() {
        // With the do-not-disturb option on, pushes are limited to hours 8 through 22; otherwise
        // the range 0 to 23 is passed.
        if (AppPreferences.getInstance().isReadDisturbCheck()) {
            JpushManager.getInstance().setPushTime(this.getApplicationContext(),
                    8, 22);
        } else {
            JpushManager.getInstance().setPushTime(this.getApplicationContext(),
                    0, 23);
        }
    }
}
