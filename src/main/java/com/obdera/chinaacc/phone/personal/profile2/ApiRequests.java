/*
 * Builds the signed request URLs for the profile endpoints. Each URL joins the "courseapi"
 * property with an endpoint-path property and adds query parameters from a map. Each map carries a
 * pkey: the MD5 of some of its fields in a fixed order, followed by a key from getSignKey and/or
 * AppPreferences. The same ptime string goes into both the parameters and the digest, so the two
 * must come from one formatted value.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import android.content.Context;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 与http请求相关的 请求URL
 */
public class ApiRequests {

    /**
     * 修改密码
     */
    public static String modifyPassword(String uid, String password, String verifycode) {
        String ptime = DateUtil.formatDateTime(new Date());
        Map<String, String> params = new HashMap<String, String>();
        params.put("platformSource", "1");
        params.put("ptime", ptime);
        params.put("uid", uid);
        params.put("passwd", password);
        params.put("verifyCode", verifycode);
        // Digest order: uid, password, verify code, ptime, then the sign key. Reordering these
        // gives a different pkey.
        params.put("pkey", Md5Util.md5Utf8(uid + password + verifycode + ptime + getSignKey()));
        // The random long can be negative, and it is not part of the digest.
        params.put("random", String.valueOf(new Random().nextLong()));
        return StringUtil.buildUrl(
                ConfigManager.getInstance().getProperties().getProperty("courseapi")
                        + ConfigManager.getInstance().getProperties().getProperty("modify_password1"),
                params);
    }

    /**
     * 发送验证码
     */
    public static String sendVerifyCode(String username, String phone) {
        String ptime = DateUtil.formatDateTime(new Date());
        Map<String, String> params = new HashMap<String, String>();
        params.put("platformSource", "1");
        // This endpoint names the timestamp "time" rather than "ptime".
        params.put("time", ptime);
        params.put("userName", username);
        params.put("phone", phone);
        // The literal "1" after ptime is the same value sent as platformSource.
        params.put("pkey", Md5Util.md5Utf8(username + phone + ptime + "1" + getSignKey()));
        return StringUtil.buildUrl(
                ConfigManager.getInstance().getProperties().getProperty("courseapi")
                        + ConfigManager.getInstance().getProperties().getProperty("send_note_verify_code"),
                params);
    }

    /**
     * 发送用户手机验证码
     *
     * @param phoneNumber 手机号码
     */
    public static String requestVerifyCode(String phoneNumber, Context context) {

        String ptime = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getPackageInfo(context).versionName;
        // The phone number is not in this digest. It covers only platformSource "1", version and
        // time, followed by both sign keys.
        String pkey = Md5Util.md5Utf8("1" + version + ptime
                + getSignKey() + AppPreferences.getInstance().getVerifyCodeSignKey());

        Map<String, String> params = new HashMap<String, String>();

        // ltime comes from preferences and is sent without being signed.
        params.put("ltime", AppPreferences.getInstance().getLtime());
        params.put("phone", phoneNumber);
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        params.put("time", ptime);
        params.put("type", "1");
        params.put("version", version);
        return StringUtil.buildUrl(
                ConfigManager.getInstance().getProperties().getProperty("courseapi")
                        + ConfigManager.getInstance().getProperties().getProperty("USER_GET_VERTIFYCODE"), params);
    }

    /**
     * 修改个人信息的接口
     */
    public static String modifyUserData(Context context, String uid, String mobilePhone) {
        String version = DeviceInfo.getVersionName(context);
        String ptime = DateUtil.formatDateTime(new Date());
        Map<String, String> params = new HashMap<String, String>();
        // The version comes from DeviceInfo here, while requestVerifyCode uses AppInfo. The mobile
        // phone and the random value are not signed.
        String pkey = Md5Util.md5Utf8(
                uid + "1" + version + ptime + AppPreferences.getInstance().getUserDataSignKey());
        params.put("random", String.valueOf(new Random().nextLong()));
        params.put("platformSource", "1");
        params.put("pkey", pkey);
        params.put("userID", uid);
        params.put("version", version);
        params.put("time", ptime);
        params.put("mobilePhone", mobilePhone);
        return StringUtil.buildUrl(
                ConfigManager.getInstance().getProperties().getProperty("courseapi")
                        + ConfigManager.getInstance().getProperties().getProperty("MODIFY_USER_DATA"), params);
    }

    /**
     * 根据邮箱域名返回生成pkey用的key
     */
    public static String getSignKey() {
        // Picks the key by exact match on BaseApplication.emailDomain. Several domains share the
        // first key, and a null or unlisted domain gets it too, since equals on a literal returns
        // false for null.
        String key = "";
        // The domain is compared by its text, so one built at runtime matches too; any other
        // domain falls through to the default.
        if ("@portal-a.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_A>";
        } else if ("@portal-b.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_B>";
        } else if ("@portal-c.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_C>";
        } else if ("@portal-d.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_A>";
        } else if ("@portal-e.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_D>";
        } else if ("@portal-f.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_E>";
        } else if ("@portal-g.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_F>";
        } else if ("@portal-h.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_G>";
        } else if ("@portal-i.example".equals(BaseApplication.emailDomain)) {
            key = "<SIGN_KEY_H>";
        } else {
            key = "<SIGN_KEY_A>";
        }

        return key;
    }
}
