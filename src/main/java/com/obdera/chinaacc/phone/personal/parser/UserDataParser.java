/*
 * Turns the user-info response into a UserProfile. A response with code "1" is written to the
 * user's file cache and then parsed. When nothing is parsed, the module named Query_UserData, the
 * name CachedUserDataParser reports, is asked to read the profile from that same cache.
 * parseUserData is shared by both paths. saveUserField edits one field inside the cached JSON, so
 * later cache reads see the change.
 */
package com.obdera.chinaacc.phone.personal.parser;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.data.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的个人信息，网络数据解析不到时从本地文件缓存获取
 */
public class UserDataParser implements Module {
    @Override
    public Object parse(Context context, RequestData request, String content) {
        return fetchUserData(context, request, content);
    }

    @Override
    public String getName() {
        return RequestType.UserData.name();
    }


    /**
     * 解析网络返回的个人信息并缓存，解析不到时从本地文件缓存获取
     */
    public UserProfile fetchUserData(Context context, RequestData request, String content) {
        UserProfile userProfileBean = null;
        String stateCode = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                stateCode = object.optString("code");
                // Only code "1" is cached and parsed. Any other code leaves the profile null and
                // falls through to the cache.
                if (!TextUtils.isEmpty(stateCode) && "1".equals(stateCode)) {
                    //如果用户个人信息从网络请求成功则缓存下来，以便获取不到网络的时候直接获取缓存的
                    String uid = object.optString("uid"); // uid为空时改用当前登录用户的uid
                    if(TextUtils.isEmpty(uid)){
                        uid = UserSession.getUid();
                    }
                    if(!TextUtils.isEmpty(uid)){
                        // The raw response is saved before parsing, so a response that later fails
                        // in parseUserData is still cached. The key matches the one
                        // CachedUserDataParser reads.
                        FileCache.saveCache(uid + "user_data", content);
                    }

                    userProfileBean = parseUserData(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                userProfileBean = null;
            }
        }

        // 网络数据没有解析出结果时，从本地缓存读取
        try {
            // Also reached when the content was empty or not JSON. If the fallback lookup or parse
            // throws, the error is printed and null is returned.
            if (userProfileBean == null) {
                userProfileBean = (UserProfile) ModuleManager.getInstance()
                        .getModule(QueryType.Query_UserData.name()).parse(context, request, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userProfileBean;
    }

    /**
     * 去掉带有html文本标签
     */
    public static String stripHtml(String text) {
        String result = null;
        try {
            // fromHtml drops tags and decodes entities, so "<b>Tom</b> " becomes "Tom". If it
            // throws, the input is returned unchanged.
            result = Html.fromHtml(text).toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            result = text;
        }
        return result;
    }

    /**
     * 解析指定的数据 content
     */
    public static UserProfile parseUserData(String content) throws JSONException {
        JSONObject object = new JSONObject(content);
        // A missing "userdata" object makes this null, and the first optString below then throws.
        // The callers' catch blocks turn that into a null profile.
        object = object.optJSONObject("userdata"); // 个人信息

        UserProfile bean = new UserProfile();
        bean.setIconUrl(stripHtml(object.optString("iconUrl"))); // 获取头像地址
        bean.setNickName(stripHtml(object.optString("nickName"))); // 获取昵称
        bean.setSex(stripHtml(object.optString("sex"))); // 获取性别
        bean.setAddress(stripHtml(object.optString("address"))); // 获取地址
        bean.setBirthday(stripHtml(object.optString("birthday"))); // 获取生日
        bean.setFullName(stripHtml(object.optString("fullName"))); // 获取真实姓名

        String mobilePhone = stripHtml(object.optString("mobilePhone")); // 手机号
        // Every "|" is removed, so "138|1234|5678" becomes "13812345678".
        if (mobilePhone.contains("|")) {
            mobilePhone = mobilePhone.replace("|", "");
        }

        bean.setMobilePhone(mobilePhone);
        bean.setEmail(stripHtml(object.optString("email")));
        bean.setProvince(stripHtml(object.optString("province")));
        bean.setCity(stripHtml(object.optString("city")));
        bean.setSign(stripHtml(object.optString("sign"))); // 个人签名

        int fullC = 0; // 完整度
        try {
            String temp = object.optString("fullC").trim();
            if (!TextUtils.isEmpty(temp)) {
                // "80%" is split to "80" and parsed as 80, and a plain "80" also gives 80.
                // Anything unparseable falls to the catch and becomes 0.
                fullC = (temp.contains("%") ? Integer.parseInt(temp.split("%")[0]) : Integer.parseInt(temp));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fullC = 0;
        }
        bean.setFullC(fullC);

        return bean;
    }

    /**
     * 修改缓存的个人信息中的某个字段
     */
    public static void saveUserField(String key, String value) {
        // Nothing is written without a logged-in uid or without existing cached content.
        String uid = UserSession.getUid();
        if (!TextUtils.isEmpty(uid)) {
            uid += "user_data";
            String content = FileCache.readCache(uid);
            if (!TextUtils.isEmpty(content)) {
                JSONObject temp = null;
                try {
                    temp = new JSONObject(content);
                    JSONObject object = temp.optJSONObject("userdata");

                    // With Android's org.json, putOpt with a null value leaves the field as it
                    // was.
                    object.putOpt(key, value);
                    // The whole document, including the top-level code, is written back, so both
                    // parse paths can still read it.
                    FileCache.saveCache(uid, temp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
