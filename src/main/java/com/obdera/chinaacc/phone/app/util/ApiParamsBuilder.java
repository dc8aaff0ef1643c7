/*
 * Builds signed GET URLs for two server endpoints. The constructor captures the app version, the
 * user id and a base URL from the config properties. Each build method then reads the login token,
 * login time and private key from AppPreferences and formats a fresh timestamp. It hashes a fixed
 * concatenation into an MD5 "pkey", puts that and the plain values into a parameter map, and joins
 * the map onto base URL plus endpoint path through StringUtil.buildUrl. The server can only check
 * the signature if the concatenation order and the sent values match exactly.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 接口参数封装类
 */
public class ApiParamsBuilder {
    private String platformSource = "1";
    private String userId;
    private String version;
    private Context context;
    private String faqUrl;

    /**
     * Version, uid and base URL are read once here, so a builder made before login, or kept across
     * a user switch, signs with the old uid.
     */
    public ApiParamsBuilder(Context context) {
        this.context = context;
        PackageInfo info = AppInfo.getPackageInfo(context);
        version = info.versionName;
        userId = UserSession.getUid();
        faqUrl = ConfigManager.getInstance().getProperties()
                .getProperty("faqapi");
    }

    public String buildStudyToolsUrl(String eduSubjectId) {
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is formatted once per call and reused both inside the hash and as the
        // "time" parameter, so the two always agree.
        SimpleDateFormat dateFomat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLoginToken();
        String time = AppPreferences.getInstance().getLoginTime();
        String timeStamp = dateFomat.format(new Date());
        String privateKey = AppPreferences.getInstance().getPrivateKey();
        // 按顺序拼接后取MD5作为签名
        String pkey = Md5Util.md5Utf8(userId + eduSubjectId + platformSource
                + version + timeStamp + ltime + privateKey);
        // The "ltime" parameter carries the stored login time, while the hash above was built from
        // the login token; both values come from AppPreferences on each call.
        params.put("ltime", time);
        params.put("pkey", pkey);
        params.put("platformSource", platformSource);
        params.put("time", timeStamp);
        params.put("version", version);
        params.put("userID", userId);
        params.put("edusubjectID", eduSubjectId);

        String endUrl = ConfigManager.getInstance().getProperties()
                .getProperty("COURSE_STUDY_TOOLS");
        // The full endpoint is the "faqapi" base URL followed by the path stored under the
        // endpoint's config key; a missing key yields the text "null" in the URL.
        String urlStr = faqUrl + endUrl;
        return StringUtil.buildUrl(urlStr, params);
    }

    public String buildTeachEduListUrl() {
        Map<String, String> params = new HashMap<String, String>();
        SimpleDateFormat dateFomat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLoginToken();
        String time = AppPreferences.getInstance().getLoginTime();
        String timeStamp = dateFomat.format(new Date());
        String privateKey = AppPreferences.getInstance().getPrivateKey();
  
        // This signature covers only platform source, version, timestamp, login token and private
        // key, in that order; no user id or subject is included.
        String pkey = Md5Util.md5Utf8(platformSource
                + version + timeStamp + ltime + privateKey);
        params.put("pkey", pkey);
        params.put("time", timeStamp);
        params.put("ltime", time);
        params.put("version", version);
        // A random long is added only as a URL parameter and is not part of the signature, so two
        // calls in the same second still produce different URLs.
        Random random = new Random();
        long randomValue = random.nextLong();
        params.put("random", ""+randomValue);
        params.put("platformSource", platformSource);

        String endUrl = ConfigManager.getInstance().getProperties()
                .getProperty("GET_TEACH_EDU_LIST");
        String urlStr = faqUrl + endUrl;
        return StringUtil.buildUrl(urlStr, params);
    }

}
